package com.valvotix.visioncomponent.Widget;

/**
 * The earlier name of the expense widget's grid service.
 */
public class GridWidgetService extends ExpenseWidgetRemoteViewsService {
}
