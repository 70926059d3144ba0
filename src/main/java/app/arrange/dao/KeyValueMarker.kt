package app.arrange.dao

/**
 * 键值对
 */
interface KeyValueMarker {}
