package app.arrange.dao

interface PlanMarker {}
