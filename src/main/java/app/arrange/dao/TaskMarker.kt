package app.arrange.dao

interface TaskMarker {}
