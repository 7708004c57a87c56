/*
 * Shows a banner ad inside this RelativeLayout once loadAds is called with a slot name. The work
 * is asynchronous and chained. requestAd sends a GET with the slot and a computed size. Its
 * success callback posts the JSON to requester as message 106. The requester listener builds
 * AdInfo and starts downloadImage. imageHandler then decodes the downloaded file and inflates the
 * banner layout. Fields adSlot, width, height and adData carry state between these steps, so each
 * is set by an earlier step before a later one reads it.
 */
package com.weltatra.android.sdk.ads;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.config.SdkPaths;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.model.AdInfo;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.SdkUtils;
import com.weltatra.android.sdk.util.ImageDownloader;
import com.weltatra.android.sdk.util.MessageSender;
import com.weltatra.android.sdk.util.ValidationUtil;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Banner广告
 */
public class WeltatraGameBannerAdsView extends RelativeLayout {

    private static final String TAG = WeltatraGameBannerAdsView.class.getSimpleName();

	/**
	 * Assigned as the last step of each constructor; requestAd and the close button's broadcast
	 * read it, both after construction has finished.
	 */
	Context context;
	/**
	 * Ad from the latest successful request; it is set before its image is downloaded, so it
	 * already exists when a banner built from that image is clicked.
	 */
	AdInfo adData;
	Resources resources;
	/**
	 * Receives the ad JSON from the request callback as message 106 and turns it into adData plus
	 * an image download.
	 */
	ProgressHandler requester;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that ran this view's constructor, and handleMessage, including inflation and addView, runs
     * on that thread.
     */
    Handler imageHandler;
    private ImageView bannerImage;
    private String adSlot;
    /**
     * Banner size in pixels, sent with the ad request and used for the image layout; both stay 0
     * until requestAd runs with a network available.
     */
    int width = 0;
    int height = 0;
    
	/**
	 * Each of the three constructors builds the same requester and imageHandler pair, so a change
	 * to one handler body must be copied to the other two for the view to behave the same however
	 * it is created.
	 */
	public WeltatraGameBannerAdsView(Context context) {
		super(context);

		// the context field is still unset here
		requester = new ProgressHandler(this.context, new ProgressHandler.MessageListener() {
			@Override
			public void onMessage(Message msg) {
				// Only message code 106 is handled, the code sent by requestAd's success callback;
				// the object is the response JSON.
				if (106 == msg.what) {
					final JSONObject jsonObject = (JSONObject) msg.obj;
					if (jsonObject != null) {
						// Replaces any earlier ad, so a later click opens the URL of the newest
						// ad.
						adData = new AdInfo(jsonObject);
						if (null != adData)
							downloadImage(adData.getImage());
					}
				}
			}
		});
        imageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (-9999 == msg.what) {
                    // The message object is read as the path of the downloaded image. An empty
                    // path or a missing file skips building the banner but still reaches
                    // dismissProgressDialog below.
                    String filePath = msg.obj.toString();
                    if (filePath != null && filePath.length() > 0) {
                        final File file = new File(filePath);
                        if (file.exists()) {
                            // Full decode (not bounds only) with no dithering and a 32 KB scratch
                            // buffer for the decoder; inPurgeable and inInputShareable only take
                            // effect on older Android releases that honour them.
                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            options.inDither = false;
                            options.inPurgeable = true;
                            options.inInputShareable = true;
                            options.inTempStorage = new byte[32 * 1024];
                            FileInputStream fs = null;
                            try {
                                // If opening fails, the error is printed and fs stays null, so
                                // decoding is skipped, bmp stays null and no banner is added.
                                fs = new FileInputStream(file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            Bitmap bmp = null;
                            if (fs != null) {
                                try {
                                    // Decodes through the file descriptor. The stream is closed in
                                    // finally whether decoding succeeds or throws, and a null
                                    // result from an undecodable file also means no banner.
                                    bmp = BitmapFactory.decodeFileDescriptor(fs
                                            .getFD(), null, options);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (fs != null) {
                                        try {
                                            fs.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            if (null != bmp) {
                                // The layout and view ids are resolved by resource name through
                                // ActivityHelper at run time.
                                final View contentView = LayoutInflater.from(
										getContext()).inflate(ActivityHelper.getLayoutResId("niulayout_view_banner_ads"), null);
                                bannerImage = (ImageView) contentView.findViewById(ActivityHelper.getIdResId("niuviewid_image_banner_ads"));
                                final ImageButton closeView = (ImageButton) contentView.findViewById(ActivityHelper.getIdResId("niuviewid_btn_close_banner_ads"));

                                // The image gets the size computed in requestAd, e.g. a width of
                                // 1080 on a 1080x1920 screen, with the height from the
                                // niudimen_height_bannerads resource; the same params object is
                                // also used when adding contentView below.
                                RelativeLayout.LayoutParams layoutParams = new LayoutParams(width, height);
                                bannerImage.setLayoutParams(layoutParams);
                                Drawable drawable = new BitmapDrawable(bmp);
                                bannerImage.setImageDrawable(drawable);
                                bannerImage.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A click first reports the slot through SdkUtils, then
                                        // opens the ad URL.
                                        SdkUtils.reportAdcode(adSlot);
                                        openAdLink();
                                    }
                                });

                                closeView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Closing broadcasts code 12 on an action made of the host
                                        // package name plus the suffix. It then hides this view
                                        // with GONE, and the inflated banner stays attached as a
                                        // child.
                                        ActivityHelper.sendBroadcast(WeltatraGame.getPackageName()
												.concat("_GAMESDK_ACTION_MESSAGE_POSTFIX"),
                                                12, WeltatraGameBannerAdsView.this.context);

                                        WeltatraGameBannerAdsView.this.setVisibility(View.GONE);
                                    }
                                });

                                // Each successfully decoded image appends a newly inflated banner
                                // child to this layout.
                                addView(contentView, layoutParams);
                            }
                        }
                    }
                    // Runs for every -9999 message, whether or not a banner was added, so a failed
                    // download or decode still dismisses the progress dialog.
                    ActivityHelper.dismissProgressDialog();
                }
            }
        };
		this.context = context;
	}

	/**
	 * Same wiring as the single-argument constructor, used when the view is inflated from XML with
	 * attributes.
	 */
	public WeltatraGameBannerAdsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// the context field is still unset here
		requester = new ProgressHandler(this.context, new ProgressHandler.MessageListener() {
			@Override
			public void onMessage(Message msg) {
				if (106 == msg.what) {
					final JSONObject jsonObject = (JSONObject) msg.obj;
					if (jsonObject != null) {
						adData = new AdInfo(jsonObject);
						if (null != adData)
							downloadImage(adData.getImage());
					}
				}
			}
		});
		imageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (-9999 == msg.what) {
					String filePath = msg.obj.toString();
					if (filePath != null && filePath.length() > 0) {
						final File file = new File(filePath);
						if (file.exists()) {
							final BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = false;
							options.inDither = false;
							options.inPurgeable = true;
							options.inInputShareable = true;
							options.inTempStorage = new byte[32 * 1024];
							FileInputStream fs = null;
							try {
								fs = new FileInputStream(file);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							Bitmap bmp = null;
							if (fs != null) {
								try {
									bmp = BitmapFactory.decodeFileDescriptor(fs
											.getFD(), null, options);
								} catch (IOException e) {
									e.printStackTrace();
								} finally {
									if (fs != null) {
										try {
											fs.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}
							if (null != bmp) {
                                final View contentView = LayoutInflater.from(
										getContext()).inflate(ActivityHelper.getLayoutResId("niulayout_view_banner_ads"), null);
                                bannerImage = (ImageView) contentView.findViewById(ActivityHelper.getIdResId("niuviewid_image_banner_ads"));
                                final ImageButton closeView = (ImageButton) contentView.findViewById(ActivityHelper.getIdResId("niuviewid_btn_close_banner_ads"));

								RelativeLayout.LayoutParams layoutParams = new LayoutParams(width, height);
								bannerImage.setLayoutParams(layoutParams);
								Drawable drawable = new BitmapDrawable(bmp);
								bannerImage.setImageDrawable(drawable);
								bannerImage.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										SdkUtils.reportAdcode(adSlot);
										openAdLink();
									}
								});

								closeView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										ActivityHelper.sendBroadcast(WeltatraGame.getPackageName()
												.concat("_GAMESDK_ACTION_MESSAGE_POSTFIX"),
                                                12, WeltatraGameBannerAdsView.this.context);

										WeltatraGameBannerAdsView.this.setVisibility(View.GONE);
									}
								});

								addView(contentView, layoutParams);
							}
						}
					}
					ActivityHelper.dismissProgressDialog();
				}
			}
		};
		this.context = context;
	}

	/**
	 * Same wiring again, for XML inflation with a default style attribute.
	 */
	public WeltatraGameBannerAdsView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		// the context field is still unset here
		requester = new ProgressHandler(this.context, new ProgressHandler.MessageListener() {
			@Override
			public void onMessage(Message msg) {
				if (106 == msg.what) {
					final JSONObject jsonObject = (JSONObject) msg.obj;
					if (jsonObject != null) {
						adData = new AdInfo(jsonObject);
						if (null != adData)
							downloadImage(adData.getImage());
					}
				}
			}
		});
		imageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (-9999 == msg.what) {
					String filePath = msg.obj.toString();
					if (filePath != null && filePath.length() > 0) {
						final File file = new File(filePath);
						if (file.exists()) {
							final BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = false;
							options.inDither = false;
							options.inPurgeable = true;
							options.inInputShareable = true;
							options.inTempStorage = new byte[32 * 1024];
							FileInputStream fs = null;
							try {
								fs = new FileInputStream(file);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							Bitmap bmp = null;
							if (fs != null) {
								try {
									bmp = BitmapFactory.decodeFileDescriptor(fs
											.getFD(), null, options);
								} catch (IOException e) {
									e.printStackTrace();
								} finally {
									if (fs != null) {
										try {
											fs.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}
							if (null != bmp) {
                                final View contentView = LayoutInflater.from(
										getContext()).inflate(ActivityHelper.getLayoutResId("niulayout_view_banner_ads"), null);
                                bannerImage = (ImageView) contentView.findViewById(ActivityHelper.getIdResId("niuviewid_image_banner_ads"));
                                final ImageButton closeView = (ImageButton) contentView.findViewById(ActivityHelper.getIdResId("niuviewid_btn_close_banner_ads"));

								RelativeLayout.LayoutParams layoutParams = new LayoutParams(width, height);
								bannerImage.setLayoutParams(layoutParams);
								Drawable drawable = new BitmapDrawable(bmp);
								bannerImage.setImageDrawable(drawable);
								bannerImage.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										SdkUtils.reportAdcode(adSlot);
										openAdLink();
									}
								});

								closeView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										ActivityHelper.sendBroadcast(WeltatraGame.getPackageName()
												.concat("_GAMESDK_ACTION_MESSAGE_POSTFIX"),
                                                12, WeltatraGameBannerAdsView.this.context);

										WeltatraGameBannerAdsView.this.setVisibility(View.GONE);
									}
								});

								addView(contentView, layoutParams);
							}
						}
					}
					ActivityHelper.dismissProgressDialog();
				}
			}
		};
		this.context = context;
	}

	/**
	 * Requests only when a network is available; otherwise nothing is sent and width and height
	 * keep their earlier values. Resources come from the context field, which the constructor has
	 * set by the time loadAds can run.
	 */
	private void requestAd() {
        resources = context.getResources();
        if (NetworkUtil.isNetworkAvailable(context)) {
            // Starts from the dimension resources, then replaces width with the screen's shorter
            // side so the request matches the narrow edge in either orientation: 1080x1920 and
            // 1920x1080 both give width 1080, while height keeps the resource value.
            width = resources.getDimensionPixelOffset(ActivityHelper.getDimenResId("niudimen_width_bannerads"));
            height = resources.getDimensionPixelOffset(ActivityHelper.getDimenResId("niudimen_height_bannerads"));

            int[] screenSize = ActivityHelper.getScreenSize();
            // If getScreenSize returns an empty array, the resource width is kept.
            if (!ValidationUtil.isEmpty(screenSize)) {
                width = screenSize[0] < screenSize[1] ? screenSize[0] : screenSize[1];
            }

            // request banner ad
			new GetRequest(ApiUrls.getInstance().getSdkHost(),
                    RequestParamBuilder.buildAdParams(adSlot, width, height),
                    RequestParamBuilder.buildQueryString(),
                    new HttpTask.ResultCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            // Hands the result to requester instead of handling it here, so AdInfo
                            // creation and the image download start from requester's listener.
                            MessageSender.sendMessage(requester, 106, result);
                        }

                        @Override
                        public void onError() {

                        }
                    }, false);
        }
    }

    private void downloadImage(String imageUrl) {
        // A null or empty image URL ends the chain here: no download starts and imageHandler
        // receives nothing.
        if (imageUrl != null && imageUrl.length() > 0) {
            // Started on its own thread with start(). It gets imageHandler, whose handleMessage
            // reads message -9999 as a file path, and whether a network is currently available.
            new ImageDownloader(imageUrl, imageHandler, "",
                    NetworkUtil.isNetworkAvailable(getContext())).start();
        }
    }

    private void openAdLink() {
        // adData is set here, because the banner that triggers this click only exists after the
        // listener has filled it. An empty URL makes the click do nothing beyond the report
        // already sent.
        if (ValidationUtil.isNotEmpty(adData.getUrl())) {
            Intent intent = new Intent();
            // Opens the URL with ACTION_VIEW, so the system picks an app that handles it, such as
            // a browser.
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(adData.getUrl());
            intent.setData(content_url);
            getContext().startActivity(intent);
        }
    }

    /**
     * 加载广告
     *
     * @param adSlot 广告位
     */
    public void loadAds(String adSlot) {
        // The slot must be stored before requestAd, which sends it in the ad parameters; the
        // banner's click listener reports it later.
        this.adSlot = adSlot;
        requestAd();
    }

}
