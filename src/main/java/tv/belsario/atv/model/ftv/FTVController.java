/*
 * Screen controller that adds no behaviour of its own: construction and both lifecycle callbacks
 * are passed straight to BaseScreenController.
 */
package tv.belsario.atv.model.ftv;

import android.app.Application;

import tv.belsario.atv.controller.screen.base.BaseScreenController;

public class FTVController extends BaseScreenController {
    private final static String LOG_TAG = "VZBSDK::ATVController";

    public FTVController(Application application, String appId) {
            super(application, appId);
        }

    @Override
    public void onForeground() {
        super.onForeground();
    }

    @Override
    public void onBackground() {
        super.onBackground();
    }



}
