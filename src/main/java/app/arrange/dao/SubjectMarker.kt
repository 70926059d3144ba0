package app.arrange.dao

interface SubjectMarker {}
