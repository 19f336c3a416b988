/*
 * Shows a list of videos read from the MediaStore video table, limited to files under the external
 * DCIM/Camera folder and a VideoConversion/video folder, and lets the user play, clip, dub,
 * compress, share, rename or delete each one. A finished recording is added by inserting a
 * MediaStore row. The path comes from an "updateVideo" EventBus message, from a path saved in
 * preferences, or from the static ServiceUtils.fileStrs handoff. Insert, update and delete each
 * call notifyChange on the video URI. MyContentObserver, when notified, posts message 11 to the
 * handler, which restarts loader 1, and onLoadFinished then rebuilds the list. curPosition and
 * curVideoUrl carry the selected row into the delete and rename dialogs, so they must be set
 * before either dialog is shown.
 */
package com.eltavik.dailyscreen.tabpager;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.cysano.adadapter.AdBean;
import com.cysano.adadapter.AdListener;
import com.cysano.common.AdManager;
import com.cysano.common.rate.AppRater;
import com.cysano.common.util.PermissionUtil;
import com.cysano.common.util.Preferences;
import com.cysano.login.utils.ViewUtils;
import com.tendcloud.tenddata.TCAgent;
import com.eltavik.dailyscreen.DemoApplication;
import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.activity.ClipVideoActivity;
import com.eltavik.dailyscreen.activity.CompressionActivity;
import com.eltavik.dailyscreen.activity.PeiyinVideoActivity;
import com.eltavik.dailyscreen.activity.VideoplayerActivity;
import com.eltavik.dailyscreen.adapter.VideoAdapter;
import com.eltavik.dailyscreen.bean.MediaBean;
import com.eltavik.dailyscreen.bean.VideoBean;
import com.eltavik.dailyscreen.bean.VideolistBean;
import com.eltavik.dailyscreen.service.ScreenRecordService;
import com.eltavik.dailyscreen.utils.FileUtil;
import com.eltavik.dailyscreen.utils.FileUtils;
import com.eltavik.dailyscreen.utils.LogUtils;
import com.eltavik.dailyscreen.utils.SPUtil;
import com.eltavik.dailyscreen.utils.ServiceUtils;
import com.eltavik.dailyscreen.utils.TimeUtil;
import com.eltavik.dailyscreen.utils.ZhugeIoEvent;
import com.eltavik.dailyscreen.views.LikePopupWindow;
import com.eltavik.dailyscreen.views.MyRecyclerview;
import com.eltavik.dailyscreen.views.OnPraiseOrCommentClickListener;

import gdut.bsx.share2.Share2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives the row-button callbacks from VideoAdapter through VideoAdapter.ButtonInterface, and
 * the banner ad callbacks through AdListener.
 */
public class VideoTabPager extends Fragment implements VideoAdapter.ButtonInterface, AdListener {



    public static final int ID_APP=1;
    public static final int ID_ALL=0;
    MyRecyclerview recyclerView;
    VideoAdapter videoAdapter;
    /**
     * Rows shown by the list. The same list object is handed to VideoAdapter in init and is
     * cleared and refilled in place by onLoadFinished. curPosition is an index into it.
     */
    List<VideolistBean> data=new ArrayList<>();
    /**
     * Filled alongside data with the same bean objects on every load.
     */
    List<VideolistBean> oList=new ArrayList<VideolistBean>();
    LinearLayoutManager linearLayoutManager;
    private static final String TAG = "VideoTabPager -- ";
    /**
     * onActivityResult reloads the list only when this request code comes back and both storage
     * permissions are granted.
     */
    public final static int EDIT_RECORD_CODE=15;
    /**
     * The path, name and duration last taken from an "updateVideo" event or from
     * ServiceUtils.fileStrs, just before they are inserted into MediaStore.
     */
    String path,fileName,duration;
    private int audioBitRate=0;
    private float videoBitRate=0;
    private int activityType=3;
    /**
     * Created at most once, lazily, in init or setUserVisibleHint, and only when both storage
     * permissions are granted. It is passed as the observer argument to every notifyChange call
     * below and is unregistered in onDestroy.
     */
    private MyContentObserver myContentObserver;
    ProgressBar progressBar;
    private RelativeLayout morenLayout;
    public LinearLayout ll_caijian2,ll_caijian1;
    ImageView iv_close,iv_close2;
    public ImageView iv_help;
    /**
     * Created on first use in showLikePopupWindow and reused after that.
     */
    private LikePopupWindow likePopupWindow;
    SharedPreferences config;
    /**
     * Copy of the "ifGuide" flag from the "config" preferences, read in initShareHelp.
     */
    boolean ifGuide;
    /**
     * The VideoBean most recently built by yasuovideo for the compression screen.
     */
    private VideoBean  selectVideo;
    private RelativeLayout video_banner;

    /**
     * EventBus hands every MessageEvent to both subscriber methods in this class, and each one
     * filters by message text. This one handles "updateVideo", whose file array must hold at least
     * three entries in the order path, name, duration. A shorter array throws before anything is
     * inserted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent msg) {
        if (msg.getMessage().equals("updateVideo")) {
            // The permission checks and the insert both need a Context, so an event arriving after
            // detach is dropped.
            if(getContext() == null) {
                return;
            }
            if (PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                String[] strs=msg.getFiles();
                path=strs[0];
                fileName=strs[1];
                duration = strs[2];
                if (path!=null&&fileName!=null){
                    ContentValues values = new ContentValues();
                    // VIDEO_COLUMNS indexes 1, 2 and 4 are DISPLAY_NAME, DATA and DURATION. No
                    // size or date is supplied here.
                    values.put(VIDEO_COLUMNS[1],fileName);
                    values.put(VIDEO_COLUMNS[2],path);
                    values.put(VIDEO_COLUMNS[4],duration);
                    insertContentProvider(values);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the view, wires the list, dialogs and guide, then adds any recording that
        // finished while this view did not exist.
        View view=inflater.inflate(R.layout.fragment_video,null);
        init(view);
        // onCreateView can run again on the same fragment instance when its view is rebuilt.
        // EventBus throws if an already-registered subscriber registers again, so registration is
        // guarded.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // When the recording service is no longer running, a non-empty "screenRecordPath"
        // preference is a finished recording not yet added. The key is cleared before the insert
        // so the same file is not added twice. The name is the file name without extension, and
        // the duration is measured from the file in milliseconds, or 0 if it cannot be read.
        if(getContext() != null && !ServiceUtils.isServiceRunning(getContext(),ScreenRecordService.class.getName())){
            String videoUri= (String) Preferences.getSharedPreference().getValue("screenRecordPath","");
            if(!videoUri.equals("")){
                Preferences.getSharedPreference().putValue("screenRecordPath","");
                ContentValues values = new ContentValues();
                values.put(VIDEO_COLUMNS[1], FileUtils.getFileNameNoEx(videoUri));
                values.put(VIDEO_COLUMNS[2], videoUri);
                values.put(VIDEO_COLUMNS[4], getLocalVideoDuration(videoUri));
                insertContentProvider(values);
            }
        }
        // Static handoff set outside this class. Both fields are reset after use so a later
        // onCreateView does not insert the same recording again.
        if (ServiceUtils.isFinish && ServiceUtils.fileStrs != null) {
            String[] strs=ServiceUtils.fileStrs;
            path=strs[0];
            fileName=strs[1];
            duration=strs[2];
            if (path!=null&&fileName!=null){
                ContentValues values = new ContentValues();
                values.put(VIDEO_COLUMNS[1],fileName);
                values.put(VIDEO_COLUMNS[2],path);
                values.put(VIDEO_COLUMNS[4],duration);
                insertContentProvider(values);
            }
            ServiceUtils.isFinish = false;
            ServiceUtils.fileStrs = null;
        }
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Does nothing when detached. The adapter gets this fragment as its button interface, the menu
     * items are filled before any menu dialog can open, and the observer and first load start only
     * when both storage permissions are granted.
     */
    private void init(View view) {
        if(getContext() == null){
            return;
        }
        morenLayout = (RelativeLayout) view.findViewById(R.id.morenLayout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        recyclerView = (MyRecyclerview) view.findViewById(R.id.video_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager = new LinearLayoutManager(getContext()));
        videoAdapter=new VideoAdapter(getContext(),data);
        recyclerView.setAdapter(videoAdapter);
        videoAdapter.setBtnInterface(this);
        iv_help=(ImageView)view.findViewById(R.id.iv_help);
        //删除 重命名 dialog动画
        mBasIn = new BaseAnimatorSet() {
            @Override
            public void setAnimation(View view) {
                if(getContext() == null){
                    return;
                }
                view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.base_dialog_in));
            }
        };
        mBasOut = new BaseAnimatorSet() {
            @Override
            public void setAnimation(View view) {
                if(getContext() == null){
                    return;
                }
                view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.base_dialog_out));
            }
        };
        listData();
        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });
        initShareHelp(view);
        if(getContext() != null && PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if(myContentObserver==null){
                myContentObserver=new MyContentObserver(handler);
                getContext().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,false,myContentObserver);
            }
            shuaxinview();
        }
        // video_banner must be looked up before showBanner, which reads its visibility.
        video_banner=(RelativeLayout)view.findViewById(R.id.video_banner);
        showBanner();
    }

    /**
     * Requests an ad only when the banner container is visible as laid out. The numeric arguments
     * go to AdManager as they stand, and this fragment is the listener.
     */
    private void showBanner() {
        if (video_banner.getVisibility()==View.VISIBLE){
            AdManager.getInstance().showAd(getActivity(), video_banner, 9, 0, 1, this);
        }
    }

    /**
     * The help dialog is built once and cached in daandialog. Its text shows the external
     * DCIM/Camera path, the same folder the loader's first LIKE pattern matches. For example, with
     * external storage at /storage/emulated/0 it shows "/storage/emulated/0/DCIM/Camera/". Tapping
     * the text dismisses the dialog.
     */
    private void showHelp() {
        if (daandialog==null){
            if(getContext() == null){
                return;
            }
            AlertDialog.Builder daanBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater daanLayoutInflater = LayoutInflater.from(getActivity());
            View daanView = daanLayoutInflater.inflate(R.layout.daandialog, null);
            TextView daanText=(TextView)daanView.findViewById(R.id.tv_daan);
            daanBuilder.setView(daanView);
            String str = android.os.Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
            daanText.setText("文件路径:" + str + "\n" + "或在 手机自带相册 内查看");
            daanText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (daandialog.isShowing()){
                        daandialog.dismiss();
                    }
                }
            });
            daandialog=daanBuilder.create();
            // A transparent window background lets the inflated layout supply its own background.
            daandialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        daandialog.show();
    }

    public long getRingDuring(String mUri) {
        long duration=0;
        Log.e("ScreenRecordService","duration="+duration);
        return duration;
    }

    /**
     *  保存时长
     * @param longTime
     */
    public void setLongTime(String longTime){
        // Writes the DURATION column for the row at data[curPosition]. The where clause is built
        // inline; for example, id 42 gives "_id=42" with no arguments. curPosition must be a valid
        // index in data.
        ContentValues values = new ContentValues();
        values.put(VIDEO_COLUMNS[4], longTime);
        updateContentProvider(values,VIDEO_COLUMNS[0] + "="+data.get(curPosition).getId(),null);
    }

    /**
     * 刷新视频列表
     */
    public void shuaxinview()  {
        // Restarting loader 1 discards the previous load and calls onCreateLoader again, so
        // MediaStore is queried afresh. Nothing happens while the fragment is not added or has no
        // activity. The loader lives in the activity's LoaderManager, not the fragment's.
        if(!isAdded()){
            return;
        }
        if (getActivity()!=null&&mLoaderCallback!=null){
            getActivity().getSupportLoaderManager().restartLoader(1, null, mLoaderCallback);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A pager can call this before onCreateView runs, which is why videoAdapter and the
        // activity are null-checked.
        super.setUserVisibleHint(isVisibleToUser);
        Log.i(TAG, "setUserVisibleHint: ");
        if (isVisibleToUser) {//通知列表适配器更新数据
            if (videoAdapter!=null)
                videoAdapter.notifyDataSetChanged();
            if (getActivity() != null && mLoaderCallback!=null
                    && PermissionUtil.isCheckPermissions(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && PermissionUtil.isCheckPermissions(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE)){
                // Reloads each time the tab becomes visible. If the observer did not exist yet, it
                // is registered and shuaxinview restarts the loader a second time.
                getActivity().getSupportLoaderManager().restartLoader(1, null, mLoaderCallback);
                if(myContentObserver==null){
                    myContentObserver=new MyContentObserver(handler);
                    getActivity().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,false,myContentObserver);
                    shuaxinview();
                }
            }
        }
    }

    /**
     * Query projection. Code throughout indexes this array by position: 0 _ID, 1 DISPLAY_NAME, 2
     * DATA, 3 SIZE, 4 DURATION, 6 DATE_ADDED. Reordering it changes what every one of those
     * indexes reads and writes.
     */
    private final String[] VIDEO_COLUMNS = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_ADDED,
    };

    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {


        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Only loader id 1, the id shuaxinview uses, produces a loader. Any other id returns
            // null.
            if (id==1){
            // Matches DATA against two patterns. With a root of /storage/emulated/0 they are
            // "%/storage/emulated/0/DCIM/Camera/%" and
            // "%/storage/emulated/0/VideoConversion/video%". The second has no trailing separator,
            // so a path under "VideoConversion/videos/" matches as well.
            String where = VIDEO_COLUMNS[2] + " LIKE ? OR " + VIDEO_COLUMNS[2] + " LIKE ? ";
            final String[] selectionArgs = new String[] {
                    "%" + Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "%",
                    "%" + Environment.getExternalStorageDirectory() + File.separator + "VideoConversion/video" + "%"
            };

                try {
                    if(getContext() == null){
                      return null;
                    }
                    // Sorted by DATE_ADDED descending, so the newest video is first and gets
                    // position 0.
                    return new CursorLoader(getContext(),
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, where, selectionArgs, VIDEO_COLUMNS[6] + " DESC");//按添加时间倒序排列
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Both lists are emptied before reading, so a failed or empty query leaves an empty
            // list and shows the placeholder.
            data.clear();
            oList.clear();
            if (cursor != null) {
                // The loader owns the cursor and may hand the same one over again: read it from
                // its first row.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    String path=cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[2]));
                    File file=new File(path);
                    // Rows whose DATA path is not an existing regular file are skipped. A
                    // MediaStore entry left behind by a deleted file is therefore not shown, and
                    // row positions count only the files that passed this check.
                    if (file.isFile()){
                        VideolistBean videolistBean = new VideolistBean();
                        // The same _ID column is read twice: as an int id, used in the delete and
                        // update where clauses, and as a string videoId, passed to the player and
                        // the dubbing screen.
                        videolistBean.setId(cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[0])));
                        videolistBean.setVideoId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                        videolistBean.setFilename(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[1])));
                        Log.d(TAG, "onLoadFinished,name ========"+cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[1])));
                        Log.d(TAG, "onLoadFinished,name2222 ========"+videolistBean.getFilename());
                        videolistBean.setFilepath(path);
                        // DURATION is stored in milliseconds and formatted by
                        // TimeUtil.minisec2time, and SIZE is formatted by
                        // FileUtil.FormentFileSize.
                        videolistBean.setDuration(TimeUtil.minisec2time(cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[4]))));
                        videolistBean.setFileSize(FileUtil.FormentFileSize(cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[3]))));
                        // DATE_ADDED is in seconds, while DateUtils expects milliseconds, so for
                        // example 90 becomes 90000 before formatting.
                        videolistBean.setDateModified(DateUtils.formatDateTime(getActivity(), cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[6])) * 1000, DateUtils.FORMAT_SHOW_DATE));
                        data.add(videolistBean);
                        oList.add(videolistBean);
                        Log.i(TAG, "onLoadFinishedqq: " + cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[2])));
                    }
                    Log.i(TAG, "onLoadFinished: " + cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[2])));
                }
            }
            if (videoAdapter!=null)
                videoAdapter.notifyDataSetChanged();
            // morenLayout is the empty-state view. It shows only when no row passed the file
            // check.
            if (data.size() > 0) {
                morenLayout.setVisibility(View.GONE);
            } else {
                morenLayout.setVisibility(View.VISIBLE);
            }
            if (ifGuide) {
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

    };

    int curPosition;
    String curVideoUrl;
    BaseAnimatorSet mBasIn;
    BaseAnimatorSet mBasOut;
    PopupMenu popupMenu;
    /**
     * ContentObserver that reacts to any change on the external video URI. Changes are delivered
     * through the handler given at construction.
     */
    public class MyContentObserver extends ContentObserver {
        private Handler handler;
        public MyContentObserver(Handler handler) {
            super(handler);
            this.handler=handler;
        }
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if(getContext()==null){
                return;
            }
            // "isFirstIn" in the "pingfen_first" preferences defaults to true. The rating prompt
            // therefore appears on the first media change observed, and the flag is then stored as
            // false so it does not appear again.
            SharedPreferences sp=getContext().getSharedPreferences("pingfen_first", Context.MODE_PRIVATE);
            if (sp.getBoolean("isFirstIn", true)) {
                goPingfen();
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("isFirstIn", false);
                editor.apply();
            }
            // Reloading is deferred to the handler through message 11, the only what value its
            // callback acts on.
            handler.sendEmptyMessage(11);
        }
    }
    @Override
    public void moreOperationBtnSelected(int postion, final String path) {
        // Stores the tapped row before the list dialog opens, because both menu choices act on
        // curPosition and curVideoUrl.
        curPosition=postion;
        curVideoUrl=path;
        NormalListDialog();
    }

    private void NormalListDialog() {
        final NormalListDialog dialog = new NormalListDialog(getActivity(), mMenuItems);
        dialog.title(getResources().getString(R.string.qingxuanze))//
                .showAnim(mBasIn)//
                .titleBgColor(getResources().getColor(R.color.title_bar_color))
                .itemTextColor(Color.parseColor("#303030"))
                .itemTextSize(14)
                .dismissAnim(mBasOut)
                .show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order listData added the items: 0 is "删除" (delete) and 1 is
                // "重命名" (rename).
                switch (position) {
                    case 0:
                        deleteVideoDialog();
                        break;
                    case 1:
                        if (alertDialogBuilder == null) {
                            createAlertDialog();
                        }
                        contentView.getText().clear();
                        // Pre-fills the rename field with the current name without its extension
                        // and puts the cursor at the end. For example, "clip.mp4" shows as "clip".
                        contentView.setText(FileUtils.getFileNameNoEx(data.get(curPosition).getFilename()));
                        contentView.setSelection(contentView.getText().length());
                        alertDialog.show();
                        break;
                }
                // The list dialog closes after any item, once the chosen follow-up dialog has been
                // shown.
                dialog.dismiss();
            }
        });
    }

    /**
     * 分享文件
     *
     * @param filePath
     */
    private void shareFile(String filePath) {
        if(getActivity() == null){
            return;
        }
        Uri uri = FileUtil.getVideoContentUri(getActivity(), new File(filePath));

        new Share2.Builder(getActivity())
                .setContentType("video/*")
                .setShareFileUri(uri)
                .setTitle("分享视频")
                .build()
                .shareBySystem();
    }

    /**
     * Menu entries for NormalListDialog. Their order fixes the click positions handled in
     * NormalListDialog.
     */
    ArrayList<DialogMenuItem> mMenuItems = new ArrayList<>();
    private void listData() {
        mMenuItems.clear();
        mMenuItems.add(new DialogMenuItem("删除",R.drawable.ic_delete));
        mMenuItems.add(new DialogMenuItem("重命名",R.drawable.ic_rename));
    }

    /*--ContentProvider相关--*/

    void insertContentProvider(ContentValues values) {//添加数据进媒体库
        // Inserts into the external video table. The empty-state view is hidden at once, without
        // waiting for the reload. notifyChange is then sent on the same URI with myContentObserver
        // as the change's origin.
        if(getActivity() == null){
            return;
        }
        getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (morenLayout.getVisibility()==View.VISIBLE){
            morenLayout.setVisibility(View.GONE);
        }
        getActivity().getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, myContentObserver);//重要!

    }

    void updateContentProvider(ContentValues values, String where, String[] args) {//更新媒体库数据
        if(getActivity() == null){
            return;
        }
        // Applies the values to the rows matched by where and args, then sends the same change
        // notification as the insert.
        getActivity().getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, where, args);
        getActivity().getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, myContentObserver);//重要!
    }

    private void updateGallery(String filename) {//filename是我们的文件全名，包括后缀哦
        if (getContext() == null) {
            return;
        }
        // Asks the media scanner to re-examine one path so MediaStore matches what is on disk. The
        // completion callback only logs the path and the resulting URI.
        MediaScannerConnection.scanFile(getContext(),
                new String[]{filename},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    void deleteContentProvider(String where, String[] args) {//删除媒体库数据
        if(getActivity() == null){
            return;
        }
        // Removes the rows matched by where and args from the external video table, then notifies
        // observers of that URI.
        getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, args);
        getActivity().getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, myContentObserver);//重要!
    }

    private AlertDialog daandialog;
    private void goPingfen() {
        if(getContext() == null){
            return;
        }
        // Shown from MyContentObserver on the first observed media change.
        AppRater.defaultAppRater.promptToRateWithCustomDialog(getContext());
    }

    private void goMark() {
        if(getContext() == null){
            return;
        }
        // Opens the store page for this package through a market: URI, and shows a toast when no
        // installed app handles it.
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), getString(R.string.no_market_install_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 删除视频Dialog
     */

    AlertDialog.Builder confirmBuilder;
    AlertDialog confirmDialog;
    /**
     * The confirmation dialog is built once and reused. Its confirm handler reads curVideoUrl and
     * curPosition at click time, so it acts on whichever row was selected last.
     */
    private void deleteVideoDialog() {
        if (confirmBuilder == null) {
            if(getContext() == null){
                return;
            }
            confirmBuilder = new AlertDialog.Builder(getContext(),R.style.AlertDialog2);//第二个参数是对话框主题
            confirmBuilder.setTitle(R.string.confirm_delete_video)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The file is deleted first. Only when that succeeds are the
                            // MediaStore row removed and the list reloaded; on failure both the
                            // file and its row stay as they were.
                            if (FileUtil.deleteAnFile(curVideoUrl)) {
                                // The row is matched by its _ID. For example, id 42 gives "_id=?"
                                // with the argument "42".
                                deleteContentProvider(VIDEO_COLUMNS[0] + "=?", new String[]{String.valueOf(data.get(curPosition).getId())});
                                ZhugeIoEvent.getInstance().startEvent("14");
                                shuaxinview();
                                Toast.makeText(getContext(), curVideoUrl + getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), curVideoUrl + getString(R.string.delete_failure), Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setCancelable(true);
            confirmDialog = confirmBuilder.create();
        }
        confirmDialog.show();
    }

    AlertDialog.Builder alertDialogBuilder;
    /**
     * The inflated rename layout's root is cast directly to EditText, so the dialog's whole view
     * is this one field. This field, its builder and its dialog are created together and reused.
     */
    EditText contentView;
    AlertDialog alertDialog;

    /**
     * 重命名Dialog
     */
    private void createAlertDialog() {

        if(getActivity() == null){
            return;
        }
        // Builds the rename dialog once. Callers check alertDialogBuilder and call this only when
        // it is still null.
        alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
        contentView = (EditText) getActivity().getLayoutInflater().inflate(R.layout.view_rename_operate, null);
        alertDialogBuilder.setView(contentView)
                .setTitle(getString(R.string.file_rename_title))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only a completely empty entry is rejected; whitespace is not trimmed, so
                        // a name of spaces is passed on.
                        if (!contentView.getText().toString().equals("")) {
                            // FileUtil.reNameFile returns -1, 0 or 1, and each value gets its own
                            // toast. Only 1 continues to the media scan.
                            int rename = FileUtil.reNameFile(curVideoUrl, contentView.getText().toString());
                            if (rename == -1) {
                                Toast.makeText(getContext(), "已存在相同名称文件,请重新命名", Toast.LENGTH_SHORT).show();
                            } else if (rename == 0) {
                                Toast.makeText(getContext(), R.string.rename_failure_same_name, Toast.LENGTH_SHORT).show();
                            } else if (rename == 1) {
                                // FileUtil.reNameFile keeps the file in its folder with its extension.
                                String oldName = new File(curVideoUrl).getName();
                                // Rebuilds the renamed file's path for scanning. For example,
                                // "/sdcard/DCIM/Camera/a.mp4" renamed to "trip" gives
                                // "/sdcard/DCIM/Camera/trip.mp4". An old name with no dot gets no
                                // extension added.
                                String newPath = new File(new File(curVideoUrl).getParent(), contentView.getText().toString()
                                        + (oldName.contains(".") ? oldName.substring(oldName.lastIndexOf('.')) : "")).getPath();

                                // Both the new path and the old row's path are scanned, so
                                // MediaStore sees the new file and re-checks the old path.
                                updateGallery(newPath);
                                updateGallery(data.get(curPosition).getFilepath());
                                Toast.makeText(getContext(), R.string.rename_success, Toast.LENGTH_SHORT).show();
                                ZhugeIoEvent.getInstance().startEvent("16");
                            }
                        } else {
                            Toast.makeText(getContext(), R.string.input_empty, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setCancelable(true);
        alertDialog = alertDialogBuilder.create();
    }

    /**
     * 播放视频
     *
     * @param url
     */
    @Override
    public void playVideo(String videoId, String url) {

        // Silently does nothing when the file is gone. Otherwise it opens VideoplayerActivity with
        // the path as "url" and the MediaStore id as "videoId".
        File file = new File(url);
        if (!file.exists()) {
            return;
        }
        Log.i("------", "splayVideo ");
        // Passes an event label to TCAgent.onEvent and code "15" to ZhugeIoEvent before starting
        // the player.
        TCAgent.onEvent(getContext(), "播放视频");
        ZhugeIoEvent.getInstance().startEvent("15");
        Intent intent = new Intent(getActivity(), VideoplayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("videoId", videoId);
        startActivity(intent);
        Log.i("------", "start activity ");
    }
    /**
     * 剪辑文件
     *
     * @param postion
     * @param path
     */
    @Override
    public void editFile(int postion, final String path) {
        // Stores the row, then stops on a null path or a missing file. Otherwise it opens
        // ClipVideoActivity with the path as "videoPath".
        curPosition = postion;
        curVideoUrl = path;
        if (curVideoUrl == null) {
            return;
        }
        File file = new File(curVideoUrl);
        if(!file.exists()){
            return;
        }
        TCAgent.onEvent(getContext(), "裁剪视频");
        Intent intent = new Intent(getContext(), ClipVideoActivity.class);
        intent.putExtra("videoPath", path);
        startActivity(intent);
    }

    /**
     * 视频配音
     *
     * @param postion
     * @param path
     */
    @Override
    public void peiyinVideo(int postion, final String path, String videoId) {
        // Dubbing is offered only when ViewUtils.isCanUseVip allows it. Otherwise a "jump_to_vip"
        // message is posted, which neither subscriber in this class acts on.
        if (ViewUtils.isCanUseVip(getActivity())) {
            curPosition = postion;
            curVideoUrl = path;
            if (curVideoUrl == null) {
                return;
            }
            java.io.File file = new java.io.File(curVideoUrl);
            if (!file.exists()) {
                return;
            }
            TCAgent.onEvent(getContext(), "视频配音");
            Intent intent = new Intent(getContext(), PeiyinVideoActivity.class);
            // PeiyinVideoActivity receives the path as "videoPath" and the MediaStore id as
            // "videoId".
            intent.putExtra("videoPath", path);
            intent.putExtra("videoId", videoId);
            startActivity(intent);
        } else {
            EventBus.getDefault().post(new MessageEvent("jump_to_vip"));
        }

    }

    /**
     * 视频压缩
     *
     * @param postion
     * @param path
     */
    @Override
    public void yasuovideo(int postion, String videoId, String path) {
        if (ViewUtils.isCanUseVip(getActivity())) {
            VideoBean videoBean;
            // Reads the file from data[postion], not from the path argument, so postion must be a
            // valid index into the current list.
            MediaBean mediaBean = new MediaBean(data.get(postion).getFilepath(), data.get(postion).getFilename(), MediaBean.MediaBeanType.VIDEO);
            if (mediaBean.getMediaBeanType() == MediaBean.MediaBeanType.VIDEO) {
                File videoFile = new File(mediaBean.getMediaPath());
                // The VideoBean carries the path, file name, duration in milliseconds from
                // getLocalVideoDuration, length in bytes, last-modified time and an empty string.
                // Passing it as an extra requires VideoBean to be Serializable or Parcelable.
                videoBean = new VideoBean(mediaBean.getMediaPath(), videoFile.getName(), getLocalVideoDuration(mediaBean.getMediaPath()), videoFile.length(), videoFile.lastModified(), "");
                selectVideo = videoBean;
                Intent compressIntent = new Intent(getActivity(), CompressionActivity.class);
                compressIntent.putExtra("videoBean", videoBean);
                LogUtils.d("kankanshuju" + videoBean.getPath());
                startActivity(compressIntent);
            }
        } else {
            EventBus.getDefault().post(new MessageEvent("jump_to_vip"));
        }

    }

    @Override
    public void morevideo(int postion, View item, LinearLayout anchor, String path) {

        // Anchors the popup menu to the row's anchor layout.
        showPopupMenu(getActivity(), anchor, item, postion, path);
    }

    private void showPopupMenu(Context context, View view, final View itemView, final int position, final String path) {
        // A new PopupMenu is built on every call. Selection state is stored only when an item is
        // clicked, using the position and path captured here.
        PopupMenu popupMenu = new PopupMenu(getActivity(), view, Gravity.CENTER);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.fenxiang:
                        curPosition = position;
                        curVideoUrl = path;
                        shareFile(curVideoUrl);
                        TCAgent.onEvent(getContext(), "分享视频");
                        ZhugeIoEvent.getInstance().startEvent("13");
                        break;
                    case R.id.chongmingming:
                        curPosition = position;
                        curVideoUrl = path;
                        if (alertDialogBuilder == null) {
                            createAlertDialog();
                        }
                        contentView.getText().clear();
                        String filesName = "";
                        // A position outside the current list leaves the field empty but still
                        // shows the dialog.
                        if (curPosition >= 0 && data.size() > curPosition) {
                            try {
                                // Keeps the name up to the first ".mp4". For example, "clip.mp4"
                                // gives "clip". For "clip.MOV", indexOf returns -1 and substring
                                // throws, so the catch falls back to the full "clip.MOV".
                                filesName = data.get(curPosition).getFilename().substring(0, data.get(curPosition).getFilename().indexOf(".mp4"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                filesName = data.get(curPosition).getFilename();
                            }
                            contentView.setText(filesName);
                            contentView.setSelection(filesName.length());
                        }
                        alertDialog.show();
                        break;
                    case R.id.shanchu:
                        curPosition = position;
                        curVideoUrl = path;
                        deleteVideoDialog();
                        break;
                }
                return false;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popupMenu.show();
    }

    /**
     * 显示点赞评论弹框
     *
     * @param position
     * @param view
     */
    private void showLikePopupWindow(int position, View view) {
        // Toggles the popup: a call while it is showing dismisses it, and any other call shows it
        // anchored to view.
        int y = getCoordinateY(view);
        int yo = view.getHeight();
        if (likePopupWindow == null) {
            likePopupWindow = new LikePopupWindow(getActivity());
        }
        likePopupWindow.setOnPraiseOrCommentClickListener(new MyPraiseOrCommentListener());
        if (likePopupWindow.isShowing()) {
            likePopupWindow.dismiss();
        } else {
            likePopupWindow.showPopupWindow(view);
        }
    }

    /**
     * All five callbacks only dismiss the popup.
     */
    private class MyPraiseOrCommentListener implements OnPraiseOrCommentClickListener {

        @Override
        public void onShareClick(int postion) {
            likePopupWindow.dismiss();
        }

        @Override
        public void onRenameClick(int postion) {
            likePopupWindow.dismiss();
        }

        @Override
        public void onDeleteClick(int position) {
            likePopupWindow.dismiss();
        }

        @Override
        public void onClickFrendCircleTopBg() {
            likePopupWindow.dismiss();
        }

        @Override
        public void onDeleteItem(String videoId, int postion) {
            likePopupWindow.dismiss();
        }
    }

    /**
     * 重命名
     *
     * @param position
     * @param path
     */
    @Override
    public void reNameFile(int position, String path) {
        // Same steps as the popup's rename item: store the row, build the dialog on first use, and
        // pre-fill the name up to ".mp4", falling back to the full name.
        curPosition = position;
        curVideoUrl = path;
        if (alertDialogBuilder == null) {
            createAlertDialog();
        }
        contentView.getText().clear();
        String filesName = "";
        if (curPosition < 0 || data.size() <= curPosition) {

        } else {
            try {
                filesName = data.get(curPosition).getFilename().substring(0, data.get(curPosition).getFilename().indexOf(".mp4"));
            } catch (Exception e) {
                e.printStackTrace();
                filesName = data.get(curPosition).getFilename();
            }
            contentView.setText(filesName);
            contentView.setSelection(filesName.length());
        }

        alertDialog.show();
    }

    /**
     * 删除
     *
     * @param position
     * @param path
     */
    @Override
    public void delateFiel(int position, final String path) {
        // Stores the row first, because the delete dialog's confirm handler reads curPosition and
        // curVideoUrl.
        curPosition = position;
        curVideoUrl = path;
        deleteVideoDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-queries MediaStore on every resume while both storage permissions are granted, so the
        // list matches the media table each time the fragment comes back.
        if(PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)&&
                PermissionUtil.isCheckPermissions(getContext(),Manifest.permission.READ_EXTERNAL_STORAGE)){
            shuaxinview();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)&&
                PermissionUtil.isCheckPermissions(getContext(),Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (requestCode == EDIT_RECORD_CODE) {
                shuaxinview();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The observer is unregistered only if it was created, and EventBus registration is
        // dropped before super.onDestroy.
        if(myContentObserver!=null){
            getActivity().getContentResolver().unregisterContentObserver(myContentObserver);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * 分享
     *
     * @param postion
     * @param path
     */
    @Override
    public void shareFile(int postion, final String path) {
        // Public counterpart of the private shareFile(String): stores the row, opens the share
        // sheet, then passes an event label to TCAgent and code "13" to ZhugeIoEvent.
        curPosition = postion;
        curVideoUrl = path;
        shareFile(curVideoUrl);
        TCAgent.onEvent(getContext(), "分享视频");
        ZhugeIoEvent.getInstance().startEvent("13");
    }
    private int getCoordinateY(View view) {
        int[] location = new int[2];
        // getLocationOnScreen fills x then y, so index 1 is the view's top edge in screen pixels.
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * The guide views are wired only while "ifGuide" is false; once it is true the guide stays
     * hidden. commit() writes the flag synchronously.
     */
    private void initShareHelp(View view) {
        // The "config" preferences are opened through the application context, so reading them
        // does not depend on this fragment being attached.
        config = DemoApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        ifGuide = config.getBoolean("ifGuide", false);
        if (!ifGuide) {
            iv_close = (ImageView) view.findViewById(R.id.iv_close);
            iv_close2 = (ImageView) view.findViewById(R.id.iv_close2);
            ll_caijian1 = (LinearLayout) view.findViewById(R.id.ll_caijian1);
            ll_caijian2 = (LinearLayout) view.findViewById(R.id.ll_caijian2);
            // The first close button swaps guide 1 for guide 2 and stores the flag, but leaves the
            // ifGuide field unchanged. The stored value takes effect the next time this view is
            // created.
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ll_caijian1.setVisibility(View.GONE);
                    ll_caijian2.setVisibility(View.VISIBLE);
                    config.edit().putBoolean("ifGuide", true).commit();
                }
            });
            iv_close2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This close button hides the second guide and updates both the stored flag
                    // and the field.
                    ll_caijian2.setVisibility(View.GONE);
                    config.edit().putBoolean("ifGuide", true).commit();
                    ifGuide = true;
                }
            });
        } else {
            // With the guide already done, only ll_caijian1 is hidden here, and ll_caijian2 keeps
            // its visibility from the layout.
            view.findViewById(R.id.ll_caijian1).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the duration in milliseconds; for example, a 90.5-second clip gives 90500. An
     * unreadable source, missing metadata or a non-numeric value is caught, and 0 is returned.
     * Static so it can be called without an instance.
     */
    public static int getLocalVideoDuration(String videoPath) {
        int duration = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The retriever is released after both outcomes, because the release call sits outside the
        // first try.
        try { mmr.release(); } catch (java.io.IOException ignored) { } // release() throws from API 29 on
        return duration;
    }

    /**
     * Created with the field, so it is bound to the looper of the thread that constructs the
     * fragment. It is the handler MyContentObserver is built with.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message 11, sent by MyContentObserver, triggers a reload. Any other message
            // falls through to return false.
            if (msg.what==11){
                if(getContext() == null){
                  // No Context after detach, so the reload is skipped.
                  return false;
                }
                if(PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)&&
                        PermissionUtil.isCheckPermissions(getContext(),Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    shuaxinview();
                }
            }
            return false;
        }
    });

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg) {
        // Shows the once-price dialog and then records through SPUtil.putOncePrice(true) that it
        // has been shown.
        if (!TextUtils.isEmpty(msg.getMessage()) && "display_ad".equals(msg.getMessage())) {
            showOncePriceDialog();
            SPUtil.putOncePrice(true);
        }
    }

    private void showOncePriceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.once_price, null);
        // The dialog is created from a builder with no content. The custom layout is set on the
        // window after show(), replacing the layout AlertDialog installs when it is first shown.
        final Dialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        // A transparent window background leaves only the inflated layout visible.
        window.setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setContentView(view);
        view.findViewById(R.id.dialog_once_price_iv_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buy button closes the dialog and posts "jump_to_vip"; the cancel button
                // below only closes it.
                dialog.dismiss();
                EventBus.getDefault().post(new MessageEvent("jump_to_vip"));
            }
        });
        view.findViewById(R.id.dialog_once_price_iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
    /**
     * All AdListener callbacks from here to the end have empty bodies, so the banner's load,
     * failure, exposure, click, close and reward outcomes change nothing in this fragment.
     */
    @Override
    public void onLoaded(AdBean adBean) {
    }

    @Override
    public void onLoadFailed(int errorCode, String message, AdBean adBean) {

    }

    @Override
    public void onAdExposure(AdBean adBean) {

    }

    @Override
    public void onAdClick(AdBean adBean) {

    }

    @Override
    public void onTimeOut(AdBean adBean) {

    }

    @Override
    public void onCloseClick(AdBean adBean) {

    }

    @Override
    public void onReward(AdBean adBean) {

    }

    @Override
    public void onComplete(AdBean adBean) {

    }

    @Override
    public void onDismiss(AdBean adBean) {

    }

    @Override
    public void onVideoCached(AdBean adBean) {

    }

}
