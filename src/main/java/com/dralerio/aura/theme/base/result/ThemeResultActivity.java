/*
 * Shows themes three per row with a success banner, a paging footer, an error view and a close
 * button. initData sends two requests: one callback fills the rows, the other picks the first
 * theme not yet installed and pops up a recommendation. The row callbacks post to the main thread
 * and call updateThemeRows, which rebuilds or extends themeRows, gives each theme a row-and-slot
 * position and keeps the next row number in nextRowId. Reaching the list end calls loadMore to
 * append a page; close and back first launch the theme service when its installed version is high
 * enough.
 */
package com.dralerio.aura.theme.base.result;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.dralerio.aura.cmbase.utils.AuraUtils;
import com.dralerio.aura.cmbase.utils.MainThreadRunner;
import com.dralerio.aura.cmbase.utils.ScreenUtils;
import com.dralerio.aura.theme.adsdk.AdInitializer;
import com.dralerio.aura.theme.base.DataCollectionActivity;
import com.dralerio.aura.theme.base.R;
import com.dralerio.aura.theme.base.ThemeLauncher;
import com.dralerio.aura.theme.base.util.Logger;
import com.dralerio.aura.theme.base.result.ResultAdapter.ResultItem;
import com.dralerio.aura.theme.base.result.data.ResponseData;
import com.dralerio.aura.theme.base.result.data.ThemeListResponse;
import com.dralerio.aura.theme.base.result.data.ThemeRequest.LoadType;
import com.dralerio.aura.theme.base.result.data.ThemeRequest.ResultCallback;
import com.dralerio.aura.theme.base.result.data.ThemeRequestManager;
import com.dralerio.aura.theme.base.view.EuropePolicyDialog;
import com.dralerio.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ThemeResultActivity extends BaseActivity implements View.OnClickListener,
        ThemeResultRecycleView.LoadMoreListener {
    /**
     * Preferences file read only for the EU protocol agreement flag when the policy icon is
     * tapped.
     */
    private SharedPreferences launchPrefs;
    /**
     * Icon resource id from the launching intent, -1 if absent, handed to the policy dialog.
     */
    private int themeIcon = -1;

    /**
     * One ResultItem per displayed row; a row's second and third slots can be null only in the
     * last row.
     */
    private List<ResultItem> themeRows = new ArrayList<>();
    /**
     * Copied from each list response; the load-more success path reads it right away to decide on
     * the no-more footer.
     */
    protected boolean hasMore = false;
    /**
     * Number of full or partial rows built so far; new rows are numbered from nextRowId + 1.
     */
    protected int nextRowId = 0;
    private EuropePolicyDialog recommendDialog;
    /**
     * True only after the EU policy dialog has been built in initViews.
     */
    private boolean recommendReady = false;
    private ThemeInfo recommendedTheme;
    private String themeService;
    private String themeId;
    private View appliedSuccessLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_result_view);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad held by the shared AdInitializer instance when the screen goes away.
        AdInitializer.INSTANCE.clearAd();
    }

    private PageLoadCallback loadMoreCallback;
    private PageLoadCallback cacheLoadCallback;

    /**
     * Runs before initViews, yet the cache callback it triggers touches resultAdapter. That works
     * only because the callback does its work through MainThreadRunner.post rather than inline.
     */
    private void initData() {
        ScreenUtils.setTransparentStatusBar(this);
        // Built with LoadCache but sent as Refresh; PageLoadCallback only tells LoadMore apart
        // from every other type, so both take the replace path.
        cacheLoadCallback = new PageLoadCallback(LoadType.LoadCache);
        try {
            // Asks for the first page afresh, so paging starts from it. A failure shows the error
            // view with its retry button.
            ThemeRequestManager.getInstance().request("DATA_HOT", cacheLoadCallback, LoadType.Refresh, null);
        } catch (Exception ignore) {
        }
        // A separate callback reads the cached list only to pick a theme for the recommendation
        // popup; it never changes the rows.
        ThemeRequestManager.getInstance().request("DATA_HOT", new RecommendCallback(LoadType.LoadCache), LoadType.LoadCache, null);
        launchPrefs = getSharedPreferences("isFirstLauncher", MODE_PRIVATE);
        themeIcon = getIntent().getIntExtra("intent_theme_icon", -1);
        themeService = getIntent().getStringExtra("intent_theme_service");
        themeId = getIntent().getStringExtra("intent_theme_id");
    }

    /**
     * One callback instance is created lazily and reused for every page. Nothing here checks
     * hasMore or a request already in flight, so each call sends a request.
     */
    public void loadMore() {
        if (loadMoreCallback == null) {
            loadMoreCallback = new PageLoadCallback(LoadType.LoadMore);
        }
        ThemeRequestManager.getInstance().request("DATA_HOT", loadMoreCallback, LoadType.LoadMore, null);
    }

    private void initViews() {
        appliedSuccessLayout = findViewById(R.id.theme_result_applied_success_layout);
        recycleView = (ThemeResultRecycleView) findViewById(R.id.theme_result_recycle_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recycleView.setManager(manager);
        resultAdapter = new ResultAdapter(this);
        recycleView.setMineAdapter(resultAdapter);
        recycleView.setLoadMoreListener(this);
        europePolicyView = (ImageView) findViewById(R.id.theme_result_europe_policy_view);
        europePolicyView.setVisibility(View.INVISIBLE);
        europePolicyView.setOnClickListener(this);
        closeView = (ImageView) findViewById(R.id.theme_result_close_view);
        closeView.setOnClickListener(this);
        // Only EU users see the policy icon and get the policy dialog prepared; elsewhere the icon
        // stays invisible and recommendReady stays false.
        if (AuraUtils.isEuropeanUnion(this)) {
            europePolicyView.setVisibility(View.VISIBLE);
            showRecommendDialog();
        }
    }

    private ResultAdapter resultAdapter;
    private ThemeResultRecycleView recycleView;
    private ImageView closeView;
    private ImageView europePolicyView;

    private void showRecommendDialog() {
        // Builds and fills the policy dialog without showing it; the policy icon's click shows it.
        recommendDialog = new EuropePolicyDialog(this);
        recommendDialog.setThemeInfo(themeIcon, getString(R.string.app_name));
        recommendReady = true;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.theme_result_close_view) {
            // Launches the theme service first, then logs close code 4 with how many positions the
            // adapter reports, then finishes.
            applyTheme();
            ResultTracker.reportClick("4");
            ResultTracker.reportShowLine(resultAdapter.getPositionCount() + "");

            finish();
        } else if (viewId == R.id.theme_result_retry_view) {
            // errorViewStub is set here because the retry view only exists after showErrorView
            // inflated it; after inflation, a ViewStub's setVisibility acts on the inflated
            // layout.
            errorViewStub.setVisibility(View.GONE);
            if (cacheLoadCallback != null) {
                cacheLoadCallback.setRequestType(LoadType.Refresh);
                ThemeRequestManager.getInstance().request("DATA_HOT", cacheLoadCallback, LoadType.Refresh, null);
            }
        } else if (viewId == R.id.theme_result_europe_policy_view) {
            // A user who already agreed is taken to the data collection screen; otherwise the
            // prepared policy dialog is shown, and a tap while it is up does nothing.
            if (AuraUtils.isEuropeanUnion(this) && launchPrefs.getBoolean("isAgreeEuropeUnionProtocol", false)) {
                Logger.log(true, "beautify_privacy",
                        "showcase", "0",
                        "place", "2",
                        "click", "0");
                Logger.log(true, "beautify_theme_result", "click", "6");
                Intent privacyIntent = new Intent(this, DataCollectionActivity.class);
                privacyIntent.putExtra("from", "from_result");
                startActivity(privacyIntent);
            } else {
                if (recommendReady && recommendDialog != null) {
                    if (!recommendDialog.isShowing()) {
                        recommendDialog.show();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then the same launch and logging as the close button,
        // with code 5.
        super.onBackPressed();
        applyTheme();
        ResultTracker.reportClick("5");
        ResultTracker.reportShowLine(resultAdapter.getPositionCount() + "");
        finish();
    }

    private void applyTheme() {
        // The launch happens only when the theme service package is installed at version code
        // 10900 or later.
        if (isVersionAtLeast(10900)) {
            ThemeLauncher.launch(this, themeService, null);
        }
    }

    class PageLoadCallback implements ResultCallback<ResponseData> {
        private LoadType requestType;

        public void setRequestType(LoadType requestType) {
            this.requestType = requestType;
        }

        public PageLoadCallback(LoadType requestType) {
            this.requestType = requestType;
        }

        @Override
        public void onSuccess(JSONObject requestObj, final ResponseData responseData) {
            // A null response is handled as a failure with result code 0.
            if (responseData == null) {
                onFailure(requestObj, 0, null);
                return;
            }
            MainThreadRunner.post(0, new Runnable() {
                @Override
                public void run() {
                    // Work is posted to the main thread and dropped if the activity is finishing
                    // by then, so a finishing activity's views are left alone.
                    if (isFinishing()) {
                        return;
                    }

                    // Responses other than ThemeListResponse are ignored.
                    if (responseData instanceof ThemeListResponse) {
                        ThemeListResponse response = (ThemeListResponse) responseData;
                        hasMore = response.hasMore();
                        if (requestType == LoadType.LoadMore) {
                            // On the last page (hasMore false) the footer shows that there are
                            // no more themes before the rows are appended.
                            if (!hasMore) {
                                resultAdapter.showNoMore();
                            }
                            appendThemeRows(response.getThemes());
                        } else {
                            // A first page or refresh resets the footer to the spinner and
                            // replaces every row.
                            resultAdapter.showLoading();
                            updateThemeRows(response.getThemes(), false);
                        }
                    }
                }
            });
        }

        @Override
        public void onFailure(JSONObject requestObj, int requestResult, final ResponseData responseData) {
            MainThreadRunner.post(0, new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // A failed LoadMore keeps the row counter, so the next page goes on from the
                    // last row; any other failure starts it again from row 1.
                    if (requestType == LoadType.LoadMore) {
                        // The rows stay as they are and only the adapter's footer is told about
                        // the error.
                        resultAdapter.showError();
                    } else {
                        nextRowId = 0;
                        if (responseData != null) {
                            hasMore = responseData.hasMore();
                        }
                        // A null or empty theme list here reaches the empty branch of
                        // updateThemeRows and shows the error view.
                        updateThemeRows(responseData == null ? null : responseData.getThemes(), false);
                    }
                }
            });
        }
    }

    private boolean isVersionAtLeast(int mVersion) {
        try {
            // Any lookup failure, including a package that is not installed, counts as too old and
            // returns false.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(themeService, 0);
            int version = packageInfo.versionCode;
            return version >= mVersion;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    @Override
    public void onFirstDrag() {
        // The success banner disappears on the first drag of the list; nothing here makes it
        // visible again.
        hideSuccessLayout();
    }

    private void hideSuccessLayout() {
        if (appliedSuccessLayout != null) {
            appliedSuccessLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first theme, in list order, whose package name matches no installed package, or
     * null when the list is empty or every theme is installed. The installed list is scanned again
     * for each theme.
     */
    private ThemeInfo findFirstUninstalledTheme(List<ThemeInfo> themes) {
        List<PackageInfo> packageInfos = this.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < themes.size(); i++) {
            boolean installed = false;
            for (int j = 0; j < packageInfos.size(); j++) {
                if (themes.get(i).getPackageName().equals(packageInfos.get(j).packageName)) {
                    installed = true;
                    break;
                }
            }
            if (!installed) {
                return themes.get(i);
            }
        }
        return null;
    }

    /*------------------------error layout-------------------------*/

    private ViewStub errorViewStub;
    private ImageView retryView;

    private void showErrorView() {
        // Inflates the error stub on first use only and wires the retry view; later calls do
        // nothing, and updateThemeRows makes it visible.
        if (errorViewStub == null) {
            errorViewStub = (ViewStub) findViewById(R.id.theme_result_error_view);
            errorViewStub.inflate();
            retryView = (ImageView) findViewById(R.id.theme_result_retry_view);
            retryView.setOnClickListener(this);
        }
    }

    // ########### 主题网格获取数据后更新UI ##################

    private boolean appendThemeRows(List<ThemeInfo> newThemes) {
        // Appending nothing leaves the rows and nextRowId unchanged and returns false.
        if (newThemes == null || newThemes.size() == 0) {
            return false;
        }
        return updateThemeRows(newThemes, true);
    }

    /**
     * Returns false only when a replace gets no themes. Positions are rowNumber * 10 + slot, so
     * the second theme of row 3 is 32.
     */
    protected boolean updateThemeRows(List<ThemeInfo> newThemes, boolean isAppend) {
        int i = 0;
        if (!isAppend) {
            // Replacing restarts numbering at row 1 and drops every row before the new list is
            // checked.
            nextRowId = 0;
            themeRows.clear();
            if (newThemes == null || newThemes.size() == 0) {
                resultAdapter.notifyDataSetChanged();
                showErrorView();
                errorViewStub.setVisibility(View.VISIBLE);
                ResultTracker.reportShowResult("0");
                return false;
            } else {
                ResultTracker.reportShowResult("1");
            }
        }
        ResultItem lastRow;
        if (themeRows.size() > 0) {
            lastRow = themeRows.get(themeRows.size() - 1);
        } else {
            lastRow = null;
        }

        // When appending, the first new themes go into the free slots of a partial last row while
        // any new theme remains.
        if (lastRow != null && lastRow.getSecond() == null && newThemes.size() > 0) {
            // Themes are removed from the list passed in, so that list shrinks and the loops below
            // only see the leftovers. A partial row whose first theme is at 31 gets 32 and then
            // 33.
            ThemeInfo theme = newThemes.remove(0);
            theme.setPosition(lastRow.getFirst().getPosition() + 1);
            lastRow.setSecond(theme);
        }

        if (lastRow != null && lastRow.getThird() == null && newThemes.size() > 0) {
            ThemeInfo theme = newThemes.remove(0);
            theme.setPosition(lastRow.getFirst().getPosition() + 2);
            lastRow.setThird(theme);
        }

        ResultItem item;
        // i counts complete rows of three; it stays in scope for the nextRowId update below.
        for (; i < newThemes.size() / 3; i++) {
            ThemeInfo theme1 = newThemes.get(i * 3);
            int rowNo = nextRowId + i + 1;
            theme1.setPosition(rowNo * 10 + 1);
            ThemeInfo theme2 = newThemes.get(i * 3 + 1);
            theme2.setPosition(rowNo * 10 + 2);
            ThemeInfo theme3 = newThemes.get(i * 3 + 2);
            theme3.setPosition(rowNo * 10 + 3);
            item = new ResultItem(theme1, theme2, theme3);
            themeRows.add(item);
        }

        // Example: with nextRowId 0 and seven themes, two full rows get 11 to 13 and 21 to 23, the
        // seventh goes alone into row (7 + 2) / 3 = 3 at 31, and nextRowId becomes 0 + 2 + 1 = 3.
        if (newThemes.size() % 3 != 0) {
            ResultItem tail;
            if (newThemes.size() % 3 == 1) {
                ThemeInfo theme = newThemes.get(newThemes.size() - 1);
                int rowNo = nextRowId + (newThemes.size() + 2) / 3;
                theme.setPosition(rowNo * 10 + 1);
                tail = new ResultItem(theme, null, null);
            } else if (newThemes.size() % 3 == 2) {
                ThemeInfo theme1 = newThemes.get(newThemes.size() - 2);
                int rowNo = nextRowId + (newThemes.size() + 1) / 3;
                theme1.setPosition(rowNo * 10 + 1);
                ThemeInfo theme2 = newThemes.get(newThemes.size() - 1);
                theme2.setPosition(rowNo * 10 + 2);
                tail = new ResultItem(theme1, theme2, null);
            } else {
                tail = null;
            }
            themeRows.add(tail);
            nextRowId = nextRowId + i + 1;
        } else {
            // An exact multiple of three adds i full rows and leaves no partial row behind.
            nextRowId += i;
        }
        // The adapter gets the whole row list every time and redraws it entirely.
        resultAdapter.setItems(themeRows);
        resultAdapter.notifyDataSetChanged();
        return true;
    }

    class RecommendCallback implements ResultCallback<ResponseData> {
        private LoadType requestType;

        public RecommendCallback(LoadType requestType) {
            this.requestType = requestType;
        }

        @Override
        public void onSuccess(JSONObject requestObj, final ResponseData responseData) {
            if (responseData == null) {
                onFailure(requestObj, 0, null);
                return;
            }
            // Unlike PageLoadCallback, this runs its checks and the installed-package scan on
            // whatever thread delivers the callback, and posts only the popup.
            if (isFinishing()) {
                return;
            }
            if (responseData instanceof ThemeListResponse) {
                List<ThemeInfo> themes = ((ThemeListResponse) responseData).getThemes();
                if (themes != null && themes.size() > 0) {
                    recommendedTheme = findFirstUninstalledTheme(themes);
                    if (recommendedTheme != null) {
                        // Logged before the popup is posted with status 1, shown 2, click 0; a
                        // failure logs 2, 0, 0 instead.
                        trackPopupEvent("1", "2", "0");
                        MainThreadRunner.post(0, new Runnable() {
                            @Override
                            public void run() {
                                showRecommendPopup(recommendedTheme);
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onFailure(JSONObject requestObj, int requestResult, final ResponseData responseData) {
            trackPopupEvent("2", "0", "0");
        }
    }

    private void showRecommendPopup(ThemeInfo theme) {
        // Each qualifying result opens a new recommendation dialog that taps outside it will not
        // close.
        ThemeRecommendDialog dialog = new ThemeRecommendDialog(this, theme);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static void trackPopupEvent(String status, String isShow, String isClick) {
        Logger.log(false, "beautify_themeapk_result_popups",
                "status", status,
                "isshow", isShow,
                "isclick", isClick);
    }

    @Override
    protected void onCloseRequested(boolean lockCharged) {
        // Any close request finishes the activity straight away, without the theme launch or the
        // logging that close and back do.
        finish();
    }
}
