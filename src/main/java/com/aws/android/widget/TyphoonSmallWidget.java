package com.aws.android.widget;

import com.aws.android.llb.R;

/**
 * The small home-screen weather widget: the weather widget's content in a single cell.
 */
public class TyphoonSmallWidget extends WidgetProvider
{
    @Override
    protected Class<?> getService()
    {
        return TyphoonSmallWidgetUpdateService.class;
    }

    public static class TyphoonSmallWidgetUpdateService extends TyphoonWidget.TyphoonWidgetUpdateService
    {
        @Override
        protected Class<?> getProvider()
        {
            return TyphoonSmallWidget.class;
        }

        @Override
        protected int getLayout()
        {
            return R.layout.widget_typhoon_small;
        }
    }
}
