/*
 * Personal-center menu that shows counts for downloads and games and opens a screen for each row.
 * fillTextMsgs() fills the two counts at creation and again on each
 * "com.kf.main.handler.downhandler" broadcast. When ConfigUtil.isHideDownFunction() is true, the
 * download row and its bottom line are hidden and the download count is forced to 0.
 */
package com.kf.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kf.main.R;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.utils.ConfigUtil;
import com.kf.main.utils.UMengUtils;
import com.kf.main.utils.ViewUtil;

//个人中心
public class UserManagerActivity extends BaseActivity {
    TextView tvDownloadMsg, tvMyGameMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_mamanger);

        tvDownloadMsg = (TextView) findViewById(R.id.tvDownloadMsg);
        tvMyGameMsg = (TextView) findViewById(R.id.tvMyGameMsg);

        this.registerCOBroadcast("com.kf.main.handler.downhandler", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fillTextMsgs();
            }
        });

        // Also filled directly here, so the counts appear without waiting for a broadcast.
        fillTextMsgs();
        //隐藏下载模块
        int moduleVis = ConfigUtil.isHideDownFunction() ? View.GONE : View.VISIBLE;
        findViewById(R.id.rlDownload).setVisibility(moduleVis);
        findViewById(R.id.tvGameManagerBottomLine).setVisibility(moduleVis);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume.
        UMengUtils.onEvent(R.string.statistics_qie_manager);
    }

    protected void fillTextMsgs() {
        // The count is two less than the list size; for example, 5 entries give 3.
        int downloading = DownStateData.getDownStateInterfaceListInDownloadActivity().size() - 2;
        downloading = ConfigUtil.isHideDownFunction() ? 0 : downloading;  //隐藏下载管理 模块
        DownStateData.getDownStateListByOrderAndState(DownStateData.INTALLED).size();
        int installed = 0;
        ViewUtil.fillNumberText(tvDownloadMsg, downloading);
        ViewUtil.fillNumberText(tvMyGameMsg, installed);
    }

    /**
     * Dispatches on the clicked view's id; ids not listed here do nothing.
     */
    public void onClickLayout(View view) {
        switch (view.getId()) {
            case R.id.rlDownload:
                // Opens the game manager group with the extra "viewIndex" set to 2.
                startCOActivity(GameManagerActivityGroup.class, "viewIndex", 2);
                break;
            case R.id.rlMyGame:
                Intent intent = new Intent(UserManagerActivity.this, HomeActivityGroup.class);
                // Index 1 here, whereas the points button in UserCenterActivity uses 0.
                intent.putExtra("gamesGroupViewIndex", 1);
                startActivity(intent);
                break;
            case R.id.ring_rlMyGame:
                startCOActivity(MyWatchActivity.class);
                break;
            case R.id.rlSetting:
                startCOActivity(UserSettingActivity.class);
                break;
            case R.id.rlAbout:
                startCOActivity(AboutAPP.class);
                break;
            default:
                break;
        }
    }
}
