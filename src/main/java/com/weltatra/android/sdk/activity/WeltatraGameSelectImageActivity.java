/*
 * Lets the user keep a list of up to five image paths in a grid. An incoming "select_result" list
 * seeds the selection. The grid shows one cell per path, plus a trailing add cell while there are
 * fewer than five. Tapping the add cell opens MultiImageSelectorActivity with request code 2, and
 * its result replaces the list. Each cell's delete button removes its path. Confirm or close
 * returns the list with RESULT_OK.
 */
package com.weltatra.android.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.android.sdk.image.MultiImageSelectorActivity;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.ValidationUtil;

import java.util.ArrayList;

public class WeltatraGameSelectImageActivity extends WeltatraGameBaseActivity {
	// GridView部件
	GridView gridView;
	private ImageAdapter imageAdapter;
	/**
	 * null means nothing is chosen. It is shared by the adapter, the grid click listener and
	 * onActivityResult.
	 */
	private ArrayList<String> selectedImages = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityHelper
				.getLayoutResId("niulayout_act_select_image"));
		// loadSelectedImages here loads the earlier selection, and it must run before initViews,
		// since the adapter's first getCount uses selectedImages.
		loadSelectedImages();
		initViews();
	}

	/**
	 * @Descriptions : 取得旧的图片
	 */
	private void loadSelectedImages() {
		// With no extra, the selection is reset to null and the grid opens with only the add cell.
		Intent intent = getIntent();
		if (ValidationUtil.isNotNull(intent)) {
			if (intent.hasExtra("select_result")) {
				// 图片地址
				selectedImages = intent.getStringArrayListExtra("select_result");
			} else {
				selectedImages = null;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void initViews() {
		findViews();
		imageAdapter = new ImageAdapter(this);
		gridView.setAdapter(imageAdapter);
		// GRIDVIEW单击事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (ValidationUtil.isNotNull(imageAdapter)) {
					// With 3 images, cells 0 to 2 are images and cell 3 is the add cell, so only
					// position 3 opens the picker; with 5 there is no add cell and no tap opens
					// it.
					int count = selectedImages == null ? 0 : selectedImages.size();
					if (count < 5
							&& position == count) {
						openImageSelector();
					}
				}
			}
		});
	}

	/**
	 * @Descriptions : 打开图片选择框
	 */
	private void openImageSelector() {
		// The picker gets no camera, a limit of 5, and the current list as its default when the
		// list is non-empty.
		Intent intent = new Intent(WeltatraGameSelectImageActivity.this, MultiImageSelectorActivity.class);
		// 是否显示相机
		intent.putExtra("show_camera", false);
		// 最多选择5张
		intent.putExtra("max_select_count", 5);
		// 选择模式
		intent.putExtra("select_count_mode",
				1);
		// 默认选择
		if (selectedImages != null
				&& selectedImages.size() > 0) {
			intent.putExtra("default_list",
					selectedImages);
		}
		// Request code 2 is the value onActivityResult checks.
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				// A cancelled picker or a null intent leaves the current selection untouched.
				if (data != null) {
					// 获取返回的图片列表
					selectedImages = data
							.getStringArrayListExtra("select_result");
					// The returned list replaces the old one, and the refresh recomputes getCount
					// and the add cell.
					imageAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	public class ImageAdapter extends BaseAdapter {
		// 变量声明
		LayoutInflater inflater; // 动态布局映射

		/**
		 * The one extra add cell that is appended after the images while fewer than five are
		 * chosen.
		 */
		public final int singleCount = 1;
		/**
		 * Made on the UI thread, so each bitmap decode runs later on the main looper, after
		 * getView has returned.
		 */
		Handler imageHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					ImageView mPic = (ImageView) msg.obj;
					Bundle data = msg.getData();
					String imagePath = data.getString("set_image");
					// An empty path marks the add cell, which gets the placeholder drawable.
					if (imagePath.isEmpty()) {
						mPic.setImageDrawable(ActivityHelper
								.getDrawableByName("niudraw_imv_add_image"));
					} else {
						Bitmap source = ValidationUtil.decodeSampledBitmap(imagePath);
						// Center-crops to a square: a 600x800 portrait image gives y = 400 - 300 =
						// 100, so rows 100 to 699 at full width; a landscape 800x600 image crops x
						// from 100.
						if (source.getHeight() > source.getWidth()) {
							mPic.setImageBitmap(Bitmap.createBitmap(source, 0,
									source.getHeight() / 2
											- source.getWidth() / 2, source
											.getWidth(), source.getWidth()));
						} else {
							mPic.setImageBitmap(Bitmap.createBitmap(source,
									source.getWidth() / 2
											- source.getHeight() / 2, 0, source
											.getHeight(), source.getHeight()));
						}
					}

				}
				super.handleMessage(msg);
			}

		};

		// ImageAdapter构造方法
		public ImageAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		// 绑定图标
		private void bindImageItem(ImageView imgAccessory,
				ImageView imvDelete, TextView txvAddImage, String imageUrl) {
			// An empty url means the add cell: it hides delete and shows the add label.
			if (imageUrl.isEmpty()) {
				imvDelete.setVisibility(View.GONE);
				txvAddImage.setVisibility(View.VISIBLE);
			} else {
				imvDelete.setVisibility(View.VISIBLE);
				txvAddImage.setVisibility(View.GONE);
			}
			Message msg = new Message();
			msg.what = 1;
			msg.obj = imgAccessory;
			Bundle data = new Bundle();
			data.putString("set_image", imageUrl);
			msg.setData(data);
			imageHandler.sendMessage(msg);
		}

		// 获取数量
		@Override
		public int getCount() {
			// null gives 1 cell, 2 images give 3 cells, and 5 images give 5 cells.
			if (ValidationUtil.isNotNull(selectedImages)) {
				if (selectedImages.size() < 5) {
					return selectedImages.size() + singleCount;
				} else {
					return selectedImages.size();
				}
			}
			return singleCount;
		}

		// 获取项目
		@Override
		public Object getItem(int position) {
			return selectedImages.get(position);
		}

		// 获取ID
		@Override
		public long getItemId(int position) {
			return position;
		}

		// 获取view
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Any position past the list is the add cell and keeps the empty url.
			String imageUrl = "";
			if (selectedImages != null && position < selectedImages.size()) {
				imageUrl = selectedImages.get(position);
			}

			// Recycled views are reused, so every child state is set again below on each bind.
			if (convertView == null) {
				convertView = inflater.inflate(ActivityHelper
						.getLayoutResId("niulayout_select_image"), null);
			}
			ImageView imgAccessory = (ImageView) convertView
					.findViewById(ActivityHelper
							.getIdResId("niuviewid_image"));
			ImageView mDeleteView = (ImageView) convertView
					.findViewById(ActivityHelper
							.getIdResId("niuviewid_mDeleteView_view_listitem"));

			// The click removes the index captured at this bind, then refreshes, and the add cell
			// comes back once there are fewer than five images.
			mDeleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					selectedImages.remove(position);
					imageAdapter.notifyDataSetChanged();
				}
			});

			TextView txvAddImage = (TextView) convertView
					.findViewById(ActivityHelper
							.getIdResId("niuviewid_txv_add_image"));
			bindImageItem(imgAccessory, mDeleteView, txvAddImage, imageUrl);
			return convertView;
		}
	}

	private void findViews() {
		// GRIDVIEW部件
		gridView = findView(GridView.class,
				ActivityHelper.getIdResId("niuviewid_gdv_select_image"));
		setClickListeners(this,
				ActivityHelper.getIdResId("niuviewid_btn_ensure_select"),
				ActivityHelper.getIdResId("niuviewid_imb_colse_select_image"));
	}

	// 单击处理
	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Confirm and close both return the current selection in the same way.
		if (view.getId() == ActivityHelper
				.getIdResId("niuviewid_btn_ensure_select")
				|| view.getId() == ActivityHelper
						.getIdResId("niuviewid_imb_colse_select_image")) {
			// 返回一个intent
			Intent intent = new Intent();
			// selectedImages may be null when nothing was chosen, and it is sent in that case too.
			intent.putStringArrayListExtra("select_result", selectedImages);
			// 设置返回数据
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
