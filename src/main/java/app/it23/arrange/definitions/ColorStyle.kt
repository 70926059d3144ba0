package app.it23.arrange.definitions

/**
 * The colour styles of the definitions are the Material palette constants.
 */
typealias ColorStyle = app.model.color.MaterialColor
