/*
 * Shows the personal-centre menu: six labels and icons built in the constructor, drawn by an inner
 * adapter. Item clicks are dispatched by matching the tapped row's label text against the same
 * array. Profile, messages and password change need a login and otherwise only toast. About-us and
 * share open web pages, and the last item runs an update check that reports the installed version
 * when no upgrade is offered. The logout button is hidden for guests. It confirms in a dialog,
 * then clears stored login and message data, preferences and in-memory login before opening the
 * login screen.
 */
package com.ralteto.HjzLsd.SelfCenterActivity.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralteto.HjzLsd.Global.BaseActivity.BaseTitleBarActivity;
import com.ralteto.HjzLsd.Global.Global;
import com.ralteto.HjzLsd.R;
import com.ralteto.HjzLsd.ServiceMessageActivity.ServiceMessageActivity;
import com.ralteto.HjzLsd.UserLoginActivity.Activity.LoginActivity;
import com.lorsalin.framelibs.CustomControl.CustomAlertDialog;
import com.lorsalin.framelibs.CustomControl.SystemDialog;
import com.lorsalin.framelibs.CustomControl.ToastMessage;
import com.lorsalin.framelibs.Global.ActionActivity;
import com.lorsalin.framelibs.Global.DownloadFile;
import com.lorsalin.framelibs.Global.SharePreferencesUtils.SharedPreferencesUtils;

/*
* 个人资料主页
* */
public class SelfCenterActivity extends BaseTitleBarActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Button exitBTN;
    private ListView selfCenterListView;
    private SelfCenterAdapter adapter;

    /**
     * Parallel arrays: names[i] and icons[i] describe row i. names is also the lookup key in
     * onItemClick, so both arrays must keep the same order and length.
     */
    private String[] names;
    private int[] icons;

    public SelfCenterActivity() {
        names = new String[]{"我的资料", "我的消息","密码修改","关于我们","软件分享","检查更新"};
        icons = new int[]{R.drawable.myinfo, R.drawable.mymessage,R.drawable.changpas,R.drawable.aboutteacher,R.drawable.softshare,R.drawable.refresh};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFun(R.layout.self_center);
        titleBar.setTitleBackTextViewText("个人中心");

        selfCenterListView = (ListView) $.findViewById(R.id.selfCenterListView);
        selfCenterListView.setOnItemClickListener(this);
        adapter = new SelfCenterAdapter();
        selfCenterListView.setAdapter(adapter);
        exitBTN = (Button) $.findViewById(R.id.exitBTN);
        exitBTN.setOnClickListener(this);
        if (fetchApplication().getLoginInfoEntity() == null)
            exitBTN.setVisibility(View.GONE);                                                    //当用户未登陆的时候 屏蔽注销按钮
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The dispatch compares the row's visible label, not its position. This stays consistent
        // because getView sets that label from the same names array.
        TextView textView = (TextView) view.findViewById(R.id.selfCenterTextView);
        // Separate ifs rather than else-if; the labels are distinct, so at most one branch matches
        // per tap.
        if (textView.getText().toString().equals(names[0]))
            JumpIntent(SelfInfoActivity.class);
        if (textView.getText().toString().equals(names[1])) {
            JumpIntent(ServiceMessageActivity.class);
        }
        if(textView.getText().toString().equals(names[2])){
            JumpIntent(ReplacePasswordActivity.class);   //密码修改
        }
        if(textView.getText().toString().equals(names[3])){
            // About-us and share skip JumpIntent, so they open even when nobody is logged in.
            Global.intentWebView(this,fetchApplication().InitUrl("/modules/about-us/"));       //关于我们
        }
        if(textView.getText().toString().equals(names[4])){
            Intent intent = new Intent(this,webViewActivity.class);
            intent.putExtra("TITLE","软件分享");
            intent.putExtra("URL",fetchApplication().InitUrl("/api/base/share/"));
            // The share page is opened directly with explicit title, URL and a false STATUS extra,
            // unlike about-us, which goes through Global.intentWebView.
            intent.putExtra("STATUS",false);
            startActivity(intent);
            overridePendingTransitionIn();
        }
        if(textView.getText().toString().equals(names[5])){
            Upgrade();
        }
    }
    /*
    * 注销
    * */
    private void onExit() {
        final Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.hint));
        bundle.putInt("ICON", R.drawable.ic_launcher);
        bundle.putString("message", "您确定要注销当前账号吗？");
        bundle.putString("positivebuttontext", getString(R.string.OK));
        bundle.putString("negativebutton", getString(R.string.cancel));
        SystemDialog.getInstance().showSystemDialog(this, bundle, new CustomAlertDialog.MyDialogInterface() {
            @Override
            public void onClickYes() {
                onExitYes();
            }

            @Override
            public void onClickCancel() {

            }
        });
    }

    private void onExitYes() {
        // Stored login rows, queued service messages and config preferences are all removed, then
        // the in-memory login is nulled, so nothing of the old session remains for the login
        // screen.
        fetchApplication().fetchDBSQLite().deleteAll(fetchApplication().fetchDBSQLite().tableLogin);       //删除持久化的用户信息
        fetchApplication().fetchDBSQLite().deleteAll(fetchApplication().fetchDBSQLite().tableServiceMessage);  //删除持久化的消息队列
        SharedPreferencesUtils.delParam(this);                                                            //删除Config信息
        fetchApplication().setLoginInfo(null);
        fetchApplication().exitActivity();
        System.gc();
        Intent intent = new Intent(this, LoginActivity.class);
        // The login screen is started with status "EXIT", and this screen finishes so Back does
        // not return to the signed-out menu.
        intent.putExtra("status","EXIT");
        startActivity(intent);
        finish();
    }

    private void JumpIntent(Class clas) {
        // Login is checked at tap time, not when the list is built, so guests see the same rows
        // but get a toast instead of navigation.
        if (fetchApplication().getLoginInfoEntity() == null)
            ToastMessage.getInstance().showToast(this, "请先登录");
        else {
            Intent intent = new Intent(this, clas);
            startActivity(intent);
            overridePendingTransitionIn();
        }
    }

    private class SelfCenterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows names; getView indexes icons by the same position, so icons
            // must be at least as long.
            return names.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ListViewItem mListViewItem;
            // A row is inflated only when no recycled view is supplied. Its TextView is cached in
            // the tag so recycled rows skip the lookup.
            if (convertView == null) {
                mListViewItem = new ListViewItem();
                ActionActivity action = new ActionActivity(SelfCenterActivity.this, R.layout.self_center_item, null);
                convertView = action.getView();
                mListViewItem.mSelfCenterTextView = (TextView) action.findViewById(R.id.selfCenterTextView);
                convertView.setTag(mListViewItem);
            } else
                mListViewItem = (ListViewItem) convertView.getTag();
            mListViewItem.mSelfCenterTextView.setText(names[position]);
            // Each row gets its own icon on the left and a shared arrow on the right; zeros leave
            // top and bottom empty.
            mListViewItem.mSelfCenterTextView.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, R.drawable.icon_guide_right, 0);  //将其设为图标
            return convertView;
        }

        private class ListViewItem {
            private TextView mSelfCenterTextView;
        }
    }
    private void Upgrade(){
        DownloadFile downloadFile = new DownloadFile(this,fetchApplication(),true);

        downloadFile.setOnVersionSize(new DownloadFile.OnVersionSize() {
            @Override
            public void Yes() {


            }

            @Override
            public void No() {

                // The No callback shows the already-up-to-date dialog, which appends the installed
                // versionName to the refreshMessage text.
                RefreshDialog();

            }
        });
    }

    /*
    * 已经是最新版本提示
    * */
    private void RefreshDialog(){
        final Bundle bundle = new Bundle();
        bundle.putString("title",getString(R.string.hint));
        bundle.putInt("ICON",R.drawable.ic_launcher);
        bundle.putString("message",getString(R.string.refreshMessage) + fetchApplication().getPackageVersionInfoPackName(getPackageName()).versionName);
        bundle.putString("positivebuttontext",getString(R.string.OK));
        // A null listener is passed, so this dialog only informs and triggers nothing afterwards.
        SystemDialog.getInstance().showSystemDialog(this, bundle, null);
    }

    @Override
    public void onClick(View view) {
        // Only the logout button is registered with this listener; list rows go through
        // onItemClick instead.
        switch (view.getId()) {
            case R.id.exitBTN:
                onExit();
                break;
        }

    }
}
