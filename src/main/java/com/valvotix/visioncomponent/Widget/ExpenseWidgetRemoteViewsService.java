package com.valvotix.visioncomponent.Widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.valvotix.location.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The expense widget's category grid: one cell per entry of the string-array expense_categories
 * ("code:description"), whose fill-in intent carries the category's code and description.
 */
public class ExpenseWidgetRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new GridRemoteViewsFactory(getApplicationContext());
    }

    static class GridRemoteViewsFactory implements RemoteViewsFactory {
        private final Context mContext;
        private final List<WidgetItem> mWidgetItems = new ArrayList<>();

        GridRemoteViewsFactory(Context context) {
            mContext = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            mWidgetItems.clear();
            for (String category : mContext.getResources().getStringArray(R.array.expense_categories)) {
                mWidgetItems.add(new WidgetItem(category));
            }
        }

        @Override
        public void onDestroy() {
            mWidgetItems.clear();
        }

        @Override
        public int getCount() {
            return mWidgetItems.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            String[] category = mWidgetItems.get(position).text.split(":", 2);
            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.expense_widget_item);
            rv.setTextViewText(R.id.expenseWidgetItem, category[1]);
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra(ExpenseAppWidgetProvider.EXTRA_ITEM, position);
            fillInIntent.putExtra(ExpenseAppWidgetProvider.EXTRA_ITEM_NAME, category[0]);
            fillInIntent.putExtra(ExpenseAppWidgetProvider.EXTRA_ITEM_DESC, category[1]);
            rv.setOnClickFillInIntent(R.id.expenseWidgetItem, fillInIntent);
            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
