/*
 * Hosts ImageGridFragment and gathers the chosen image paths into selectedPaths, handing them back
 * to the caller as the "select_result" extra. onCreate reads the caller's extras, passes them to
 * the fragment in a Bundle and wires up the back and commit buttons. The fragment then reports
 * through the ImageSelectCallback methods. A single pick or a camera capture finishes at once,
 * while multi-select edits the list and keeps the commit button's "(n/max)" label current.
 */
package com.weltatra.android.sdk.image;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.ValidationUtil;

import java.io.File;
import java.util.ArrayList;

public class MultiImageSelectorActivity extends FragmentActivity implements ImageGridFragment.ImageSelectCallback {

    /**
     * Read from "max_select_count" (default 5); here it only feeds the button label and the
     * fragment's arguments.
     */
    private int maxSelectCount;
    /**
     * Starts empty, is replaced by "default_list" in mode 1, and is the list every RESULT_OK
     * returns.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();

    private Button commitButton;
    
    /**
     * -1 means the caller gave no orientation.
     */
    protected int screenOrientation = 0;
    
    
    /**
     * For example, 2 selected with a max of 5 gives "<done text>(2/5)". commitButton must already
     * be assigned, which onCreate does before any callback can reach this.
     */
    private void updateCommitButton() {
		
		// 设置文字
    	commitButton.setText(String.format("%s(%d/%d)", getString(ActivityHelper.getStringResId("niustring_action_done")),selectedPaths.size(), maxSelectCount));
	}
    /***
     * 设置窗口
     */
    private void setupWindow()
    {
    	Intent intent = this.getIntent();
    	
    	// intent 不为空
    	if(ValidationUtil.isNotNull(intent))
    	{
    		// 获取默认的屏幕方向
    		screenOrientation = intent.getIntExtra("APPAAME_SCREEN_ORIENTATION", -1);
    	}
    	
    	// 获取参数包参数
    	Bundle bundle = intent.getExtras();

    	// A value in the extras bundle overwrites the one read above. A missing key yields -1 and
    	// triggers the fallback below.
    	if(ValidationUtil.isNotNull(bundle))
    	{
    		// 获取默认的屏幕方向
    		screenOrientation = bundle.getInt("APPAAME_SCREEN_ORIENTATION", -1);
    	}
    	
    	// With no orientation extra, the game's own screen orientation is used instead.
    	if(-1 == screenOrientation)
    	{
	    	// 获取游戏实例
	 		WeltatraGame.getInstance();
	 		
	 		// 使用游戏的屏幕方向
	 		screenOrientation = WeltatraGame.getScreenOrientation();
    	}
 		
 		// 重新设置屏幕的方向
 		this.setRequestedOrientation(screenOrientation);
 		
 		// 全屏
 		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
 		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    @Override
    public void onCameraImageCaptured(File fImage) {
        // A null file is ignored and the activity stays open.
        if (fImage != null)
        {
            // 扫描指定文件
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fImage)));
            
            // The media scan above lets the new photo show up in galleries. The captured path is
            // added to whatever is already selected, and all of it is returned at once.
            Intent data = new Intent();
            selectedPaths.add(fImage.getAbsolutePath());
            data.putStringArrayListExtra("select_result", selectedPaths);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onSingleImageSelected(String path) {
        // The result is the existing list plus this path, and the screen closes without waiting
        // for the commit button.
        Intent data = new Intent();
        selectedPaths.add(path);
        data.putStringArrayListExtra("select_result", selectedPaths);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onImageSelected(String path) {
        // Adding a path only once keeps the count in the label equal to the number of distinct
        // images.
        if(!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
        if(selectedPaths.size() > 0) {
        	updateCommitButton();
            // The button is shown and enabled only when going from the disabled state; afterwards
            // only its label changes.
            if(!commitButton.isEnabled()) {
            	commitButton.setEnabled(true);
            	commitButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onImageDeselected(String path) {
        if(selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        }
        // The label is refreshed first and then overwritten with the plain text when the list is
        // empty. For example, deselecting the only image at 1/5 leaves 0 and hides the button.
        updateCommitButton();
        if(selectedPaths.size() == 0) {
        	commitButton.setText(ActivityHelper.getStringResId("niustring_action_done"));
        	commitButton.setEnabled(false);
        	commitButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 设置window
        setupWindow();
        
        // setupWindow has to run before this call, because Android rejects requestWindowFeature
        // once content has been set.
        setContentView(ActivityHelper.getLayoutResId("niulayout_act_default"));

        Intent intent = getIntent();
        maxSelectCount = intent.getIntExtra("max_select_count", 5);
        // Mode defaults to 1, and the camera tile is shown unless "show_camera" is false.
        int mode = intent.getIntExtra("select_count_mode", 1);
        boolean showCamera = intent.getBooleanExtra("show_camera", true);
        // Earlier selections are loaded only in mode 1; a list extra that reads back as null keeps
        // the empty list.
        if(mode == 1 && intent.getStringArrayListExtra("default_list") != null) {
            selectedPaths = intent.getStringArrayListExtra("default_list");
        }

        // The fragment gets the same settings plus the current selection under "default_result",
        // so it can mark earlier picks.
        Bundle bundle = new Bundle();
        bundle.putInt("max_select_count", maxSelectCount);
        bundle.putInt("select_count_mode", mode);
        bundle.putBoolean("show_camera", showCamera);
        bundle.putStringArrayList("default_result", selectedPaths);

        Fragment fragment = Fragment.instantiate(this, ImageGridFragment.class.getName(), bundle);
        getSupportFragmentManager().beginTransaction()
                .add(ActivityHelper.getIdResId("niuviewid_image_grid"), fragment)
                .commit();

        // 返回按钮
        findViewById(ActivityHelper.getIdResId("niuviewid_btn_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns RESULT_CANCELED with no data, so the caller receives no paths.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        commitButton = (Button) findViewById(ActivityHelper.getIdResId("niuviewid_commit"));
        // The starting state follows the loaded selection. For example, a "default_list" of 3 with
        // a max of 5 shows a visible, enabled "(3/5)".
        if (selectedPaths == null || selectedPaths.size() <= 0) {
        	commitButton.setText(ActivityHelper.getStringResId("niustring_action_done"));
        	commitButton.setEnabled(false);
        	commitButton.setVisibility(View.GONE);
        } else {
        	commitButton.setVisibility(View.VISIBLE);
        	updateCommitButton();
        	commitButton.setEnabled(true);
        }

        commitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 只有当选择到图片时，才有返回结果
	            if (selectedPaths != null && selectedPaths.size() > 0) {
	                Intent data = new Intent();
	                data.putStringArrayListExtra("select_result", selectedPaths);
	                setResult(RESULT_OK, data);
	                finish();
	            }
			}
		});

    }

}
