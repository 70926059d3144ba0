package app.arrange.dao

interface FamilyMarker {}
