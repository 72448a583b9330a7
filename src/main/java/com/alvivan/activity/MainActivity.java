/*
 * Home screen with entries to the clip editor, the local file browser and a sample project. At
 * setup the sample project is read from the work directory, copied from the assets' sample folder
 * when absent, and a frame of its first clip becomes the background of a 16:9 panel. The parsed
 * project stays in projectModel for a later tap on that panel. An advertisement fragment fills a
 * second panel sized to its image's aspect ratio. Back must be pressed twice within two seconds to
 * exit, and both buttons spin on every resume.
 */
package com.alvivan.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alvivan.adapter.node.ClipProject;
import com.alvivan.application.TMApplication;
import com.alvivan.cache.BitmapCache;
import com.alvivan.core.AppConfig;
import com.alvivan.fragment.AdvertisementFragment;
import com.alvivan.tools.activitytools.XploreFragmentActivity;
import com.alvivan.tools.tools.ClipsConfigFile;
import com.alvivan.tools.tools.ImageUtils;
import com.alvivan.tools.tools.MediaScanner;
import com.alvivan.tools.tools.ToastUtils;
import com.alvivan.tools.view.LoadingDialog2;
import com.xplore.alvivan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends XploreFragmentActivity{

    private LoadingDialog2 loadingDialog = null;

    private AdvertisementFragment adFragment = null;
    private RelativeLayout videoContainer = null;
    private RelativeLayout adContainer = null;
    //剪辑按钮
    private Button clipButton = null;
    //图库按钮
    private Button videoButton = null;

    //最近一次按下返回键的时间
    private long lastBackPressTime = 0;

    //示例项目
    private ClipProject projectModel;

    /**
     * The cache key is the first clip's path plus the integer of beginTime times duration;
     * beginTime 0.5 with duration 8000 gives path + "4000". On a miss, a video frame is taken at
     * that product divided by 1000, here 4. The video thumbnail at screen width is the fallback,
     * and images are decoded directly. The result is cached under the same key.
     */
    private void loadBackground(){
        projectModel = loadProjectModel();
        if(projectModel == null || projectModel.videoFiles == null || projectModel.videoFiles.size() <= 0){
            return ;
        }
        String key = projectModel.videoFiles.get(0).filePath + (int) (projectModel.videoFiles.get(0).beginTime * projectModel.videoFiles.get(0).duration);
        Bitmap bitmap = BitmapCache.findBitmap(key, getResources().getDisplayMetrics().widthPixels);
        if(bitmap == null){
            if(AppConfig.getInstance().isVideo(projectModel.videoFiles.get(0).filePath)){
                bitmap = ImageUtils.getVideoFrame(projectModel.videoFiles.get(0).filePath,(int)(projectModel.videoFiles.get(0).beginTime * projectModel.videoFiles.get(0).duration / 1000));
                if(bitmap == null){
                    bitmap = MediaScanner.createVideoThumbnail(projectModel.videoFiles.get(0).filePath, getResources().getDisplayMetrics().widthPixels);
                }
            }else{
                bitmap = ImageUtils.decodeFile(projectModel.videoFiles.get(0).filePath);
            }
            BitmapCache.putBitmap(projectModel.videoFiles.get(0).filePath+((int)(projectModel.videoFiles.get(0).beginTime * projectModel.videoFiles.get(0).duration)), bitmap);
        }
        if(bitmap != null){
            videoContainer.setBackground(new BitmapDrawable(bitmap));
        }
    }

    /**
     * 读取之前的项目配置文件并实例化成对象
     */
    private ClipProject loadProjectModel(){
        //解析配置文件
        ClipsConfigFile configFile = new ClipsConfigFile();
        // Reads sample/clips.config under the work directory, copied there from the assets when
        // absent. A file still missing or a parse error yields null, and the error is only logged.
        File file = new File(AppConfig.getInstance().getWorkDir() + File.separator + "sample/clips.config");
        if(!file.exists()){
            copySample(file.getParentFile());
        }
        if(file.exists()){
            ArrayList videoFiles = new ArrayList();
            ArrayList audioFiles = new ArrayList();
            try {
                configFile.parseClipsXml(file, videoFiles, audioFiles, AppConfig.getInstance().getWorkDir() + File.separator + "sample");
                ClipProject projectModel = new ClipProject();
                projectModel.videoFiles = videoFiles;
                projectModel.audioFiles = audioFiles;
                return projectModel;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Copies the sample project in the assets' sample folder into dir.
     */
    private void copySample(File dir){
        // Creates the directory and copies each asset under "sample" in 8192-byte chunks until
        // read returns no bytes. An IOException stops the remaining copies and is only logged.
        try {
            dir.mkdirs();
            for(String name : getAssets().list("sample")){
                InputStream in = getAssets().open("sample/" + name);
                OutputStream out = new FileOutputStream(new File(dir, name));
                byte[] buffer = new byte[8192];
                for(int count; (count = in.read(buffer)) > 0; ){
                    out.write(buffer, 0, count);
                }
                in.close();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleMessage(Message message) {
        // Message 2 comes from openProjectEditor when no sample project was loaded.
        switch (message.what){
            case 2:

                ToastUtils.show(this,getString(R.string.file_not_exists));
                break;
            default:
                break;
        }
    }

    @Override
    protected void setupViews() {
        findClickableLayout(R.id.activity_main_video_layout);
        videoButton = findClickableButton(R.id.activity_main_video_button);
        findClickableLayout(R.id.activity_main_clip_layout);
        clipButton = findClickableButton(R.id.activity_main_clip_button);
        videoContainer = findClickableLayout(R.id.activity_main_view_2_layout);
        ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = layoutParams.width/16 * 9;
        loadingDialog = new LoadingDialog2(this);
        loadBackground();
        Bitmap bitmap = ImageUtils.decodeResource(getResources(),R.drawable.ad_bg_1);
        float ratio = ((float)bitmap.getWidth()) / bitmap.getHeight();
        adFragment = new AdvertisementFragment(new int[] {R.drawable.ad_bg_1},0);
        adContainer = findLayout(R.id.activity_main_view_1_layout);
        ViewGroup.LayoutParams adLayoutParams = adContainer.getLayoutParams();
        adLayoutParams.width = getResources().getDisplayMetrics().widthPixels;
        // Height keeps the ad image's ratio: a 720x360 image has ratio 2, so a 1080 width gives
        // 540.
        adLayoutParams.height = (int)(adLayoutParams.width / ratio);
        addFragment(R.id.activity_main_view_1_layout, adFragment, adFragment.getTag());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK answer to request code 1 forwards its "intent_bundle" to the clip editor in
        // mode 2.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 1:
                    Bundle bundle = data.getBundleExtra("intent_bundle");
                    Intent intent = new Intent(MainActivity.this,VideoClipActivity.class);
                    intent.putExtra("clips_model", 2);
                    intent.putExtra("intent_bundle",bundle);
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first press records the time and shows a toast. A second press within 2000 ms
        // finishes and exits the application: a press 1500 ms later exits, while one 2500 ms later
        // only shows the toast and restarts the window.
        long currentTime = System.currentTimeMillis();
        if(currentTime - lastBackPressTime < 2000){
            super.onBackPressed();
            ((TMApplication)getApplication()).exit();
        }else{
            lastBackPressTime = currentTime;
            ToastUtils.show(this,getString(R.string.pressed_back_again_to_exit));
        }
    }

    @Override
    public void onClick(View v) {
        // Each layout and its button share one action.
        switch (v.getId()){
            case R.id.activity_main_clip_layout:
            case R.id.activity_main_clip_button:
                openClipEditor();
                break;
            case R.id.activity_main_video_layout:
            case R.id.activity_main_video_button:
                openLocalFiles();
                break;
            case R.id.activity_main_view_2_layout:
                openProjectEditor();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        setupViews();
    }

    @Override
    protected void onResume() {
        // Both button animations replay every time the screen comes back.
        super.onResume();
        animateClipButton();
        animateVideoButton();
    }

    private void openProjectEditor(){
        loadingDialog.showAndRun(new Runnable() {
            @Override
            public void run() {
                // Opens the sample project loaded by loadBackground during setupViews, in mode 1.
                // A sample that could not be loaded opens nothing and shows "file does not exist".
                if(projectModel == null){
                    handler.sendEmptyMessage(2);
                    return;
                }
                Intent intent = new Intent(MainActivity.this,VideoClipActivity.class);
                intent.putExtra("clips_model", 1);
                intent.putParcelableArrayListExtra("VIDEO_CLIP_FILES", (ArrayList)projectModel.videoFiles);
                intent.putParcelableArrayListExtra("AUDIO_CLIP_FILES",(ArrayList)projectModel.audioFiles);
                intent.putExtra("project_name",projectModel.name);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens the editor in mode 2 with an empty bundle, the same mode used for forwarded results
     * but with nothing passed in.
     */
    private void openClipEditor(){
        Intent intent = new Intent(MainActivity.this,VideoClipActivity.class);
        intent.putExtra("clips_model", 2);
        intent.putExtra("intent_bundle", new Bundle());
        startActivity(intent);
    }

    private void openLocalFiles(){
        Intent intent = new Intent(MainActivity.this, LocalFileActivity.class);
        startActivity(intent);
    }

    /**
     * One full 360-degree turn about the Y axis over 2000 ms with bounce easing.
     */
    private void animateClipButton(){
        ObjectAnimator rotator = ObjectAnimator.ofFloat(clipButton, View.ROTATION_Y, 0, 360);
        rotator.setDuration(2000);
        rotator.setInterpolator(new BounceInterpolator());
        rotator.setIntValues();
        rotator.start();
    }

    /**
     * The same spin for the video button, about the X axis.
     */
    private void animateVideoButton(){
        ObjectAnimator rotator = ObjectAnimator.ofFloat(videoButton, View.ROTATION_X, 0, 360);
        rotator.setDuration(2000);
        rotator.setInterpolator(new BounceInterpolator());
        rotator.setIntValues();
        rotator.start();
    }
}
