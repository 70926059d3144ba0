package app.it23.plantodo.android;

/**
 * The forecast fragments' chart styles, reached as ChartHelper.X: the same members as
 * PlanForecastActivityV2.PlanForecastBaseFragment.ChartStyles.
 */
public class ChartHelper extends PlanForecastActivityV2.PlanForecastBaseFragment.ChartStyles {
}
