/*
 * Lets the user draw over an image loaded from a file path, then saves the result and reports it
 * to a script callback. onCreate looks up the layout views, wires the toolbar buttons, sets up the
 * pen-size slider and default pen, and puts a ZoomTouchView under the canvas. The canvas is loaded
 * once in onStart. The size slider and colour panel are mutually exclusive pop-ups; judgeIsPop
 * closes whichever is open before a toolbar action runs. Both the save and back buttons finish the
 * activity after calling callBack, which hands a JSON result to the static script function and
 * then clears it.
 */
package com.welmerex.gaea.client.html.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HandLinearLayout;
import com.welmerex.gaea.client.html.view.InfoConstants;
import com.welmerex.gaea.client.html.view.PaintSliderView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.picture.markers.Slate;
import com.welmerex.gaea.client.picture.markers.ZoomTouchView;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.handwriting.HandCommonMethodUtil;
import com.welmerex.gaea.handwriting.HandSignConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

/**
 * exmobi_sign_imageview
 */
public class HandSignImageActivity extends Activity {
	/**
	 * Wraps nativehandsignView; while enabled, with the slate in zoom mode, it handles the zoom
	 * gestures. It is created after the toolbar listeners are set, but they only read it when
	 * clicked.
	 */
	private ZoomTouchView mZoomView;
	/**
	 * Source image path taken from the "imgpath" extra; read by loadDrawing on first start.
	 */
	private String imagePath;
	/**
	 * Guards onStart so the canvas is cleared and reloaded only once per instance.
	 */
	private boolean drawingLoaded;

	/**
	 * Static script function and page shared by all instances; callBack uses them once and then
	 * sets both to null.
	 */
	static public Function setCallback;
	static public HtmlPage page;
	Drawable editDrawable;
	Drawable moveDrawable;
	HandwritingActivity.ColorAdapter colorAdapter;
	/**
	 * Drawing canvas found inside author_create_sign_layout; most of the toolbar actions act on
	 * it.
	 */
	Slate nativehandsignView;
	PaintSliderView sliderPanel;
	HandLinearLayout colorPanel;
	private RelativeLayout relativeLay;
	/**
	 * Shared background for the canvas, its drawing surface, the frame and the bottom bar; clear
	 * restores all four to it.
	 */
	int backgroundColor = UIbase.COLOR_White;
	FrameLayout author_create_sign_layout = null;
	LinearLayout sign_bottom_layout = null;
	String savePath;
	int penSize;
	InfoConstants infoConstants;

	/**
	 * Stores the chosen pen size and colour via setPenMaxSizeToXML and setPenColorToXML.
	 */
	HandSignConfig signConfig = null;

	// 画笔最小尺寸
	private int DEFAULT_MINPENSIZE = Utils.changeDipToPx(2);
	// 画笔固定尺寸
	private int DEFAULT_PENSIZE = Utils.changeDipToPx(6);
	// 画笔最大尺寸
	private int DEFAULT_MAXPENSIZE = Utils.changeDipToPx(10);
	// 保存路径
	String dirPath_ = "";
	String fileName_ = "";
	// 画笔颜色
	int nPenColor_ = 0xff000000;

	/** Called when the activity is first created. */
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Utils.getResourcesIdentifier(this,
				"R.layout.exmobi_sign_imageview_layout"));

		// With no extras, imagePath stays null and fileName_ keeps its empty default, so a save
		// builds a generated name.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			imagePath = bundle.getString("imgpath");
			fileName_ = bundle.getString("fileName");
		}

		// Order matters: HandSignPopupWindow assigns nativehandsignView, which initSlider and
		// setAttribute then use. setAttribute also needs sliderPanel, which initSlider prepares.
		initRelative();
		initView();
		HandSignPopupWindow();
		initSlider();
		setAttribute();

		// Zoom mode starts on. Adding the view at index 0 puts it first among the frame's
		// children, so it is drawn beneath the others.
		mZoomView = new ZoomTouchView(this);
		mZoomView.setSlate(nativehandsignView);
		mZoomView.setEnabled(false);
		nativehandsignView.setZoomMode(true);
		mZoomView.setEnabled(true);
		author_create_sign_layout.addView(mZoomView, 0);
	}

	public void initRelative() {
		int relativeLayoutId = Utils.getResourcesIdentifier(this,
				"R.id.exmobi_sign_relativelayout");
		sliderPanel = findViewById(Utils.getResourcesIdentifier(this,
				"R.id.exmobi_handwriting_paintslider"));
		colorPanel = findViewById(Utils.getResourcesIdentifier(this,
				"R.id.exmobi_handwriting_color"));
		relativeLay = (RelativeLayout) findViewById(relativeLayoutId);

		// Tapping the background closes an open slider or colour panel and consumes the touch. If
		// neither is open it returns false, so the event is not consumed.
		relativeLay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean ret = true;
				if (sliderPanel.getVisibility() == View.VISIBLE) {
					sliderPanel.setVisibility(View.GONE);
				} else if (colorPanel.getVisibility() == View.VISIBLE) {
					colorPanel.setVisibility(View.GONE);
				} else {
					ret = false;
				}
				return ret;
			}
		});
	}

	public void initView() {

		int editId = Utils.getResourcesIdentifier(this,
				"R.drawable.exmobi_signunedit");
		editDrawable = getResources().getDrawable(editId);
		int moveId = Utils.getResourcesIdentifier(this,
				"R.drawable.exmobi_scrawl_edit");
		moveDrawable = getResources().getDrawable(moveId);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loads the source image on the first start only, so strokes not yet saved stay when the
		// activity becomes visible again.
		if (!drawingLoaded) {
			drawingLoaded = true;
			nativehandsignView.clear();
			loadDrawing(imagePath);
		}
	}

	public void initSlider() {
		// The InfoConstants instance is shared by the slider and the move handler, which writes
		// each new pen size into it.
		infoConstants = new InfoConstants();
		signConfig = new HandSignConfig(this);

		DisplayMetrics displayMetric = getResources().getDisplayMetrics();

		sliderPanel = (PaintSliderView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_handwriting_paintslider"));
		sliderPanel.setMode(InfoConstants.HANDWRITINGIMAGE);
		// Falls back to a width of 960 when the display reports zero.
		if (displayMetric.widthPixels == 0) {
			sliderPanel.screemWidth = 960;
		} else {
			sliderPanel.screemWidth = displayMetric.widthPixels;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sliderPanel.getLayoutParams();
		// Centres a panel 328 dp wide: the left margin is half the width left over on screen.
		lp.leftMargin = (Utils.getScreenWidth() - Utils.changeDipToPx(328)) / 2;
		sliderPanel.setLayoutParams(lp);
		sliderPanel.setInfoConstants(infoConstants);
		nativehandsignView.setPaintSliderView(sliderPanel);
		// Dragging moves the size knob and maps its position to a pen size. The new size is
		// applied live to the canvas, InfoConstants and config on every move. ACTION_DOWN only
		// records the start x.
		sliderPanel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent paramMotionEvent) {
				double len = 0;
				switch (paramMotionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Stores the touch start so the first ACTION_MOVE gets a delta from it instead
					// of from a stale point.
					sliderPanel.lastPoint_.x_ = (int) paramMotionEvent.getX();
					sliderPanel.lastPoint_.y_ = (int) paramMotionEvent.getY();
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:

					// Uses the horizontal delta since the last event; y is ignored while moving.
					int dt = (int) paramMotionEvent.getX()
							- sliderPanel.lastPoint_.x_;
					sliderPanel.lastPoint_.x_ = (int) paramMotionEvent.getX();

					sliderPanel.brushPosRect_.x_ += dt;
					// Clamps the knob's left edge to [barX − knobW/2, barX + barW − knobW/2]. This
					// keeps the knob's centre within the bar.
					if (sliderPanel.brushPosRect_.x_ < sliderPanel.brushProgressBarRect_.x_
							- sliderPanel.brushPosRect_.width_ / 2)
						sliderPanel.brushPosRect_.x_ = sliderPanel.brushProgressBarRect_.x_
								- sliderPanel.brushPosRect_.width_ / 2;
					if (sliderPanel.brushPosRect_.x_ > sliderPanel.brushProgressBarRect_.x_
							+ sliderPanel.brushProgressBarRect_.width_
							- sliderPanel.brushPosRect_.width_ / 2)
						sliderPanel.brushPosRect_.x_ = sliderPanel.brushProgressBarRect_.x_
								+ sliderPanel.brushProgressBarRect_.width_
								- sliderPanel.brushPosRect_.width_ / 2;

					sliderPanel.brushPos_ = sliderPanel.brushPosRect_.x_;

					// Knob centre, measured in the same coordinates as the bar.
					int centerPos = sliderPanel.brushPosRect_.x_
							+ sliderPanel.brushPosRect_.width_ / 2;

					// Maps the centre linearly onto [min, max] after a 20 dp offset, then
					// truncates to int. Example with min 4, max 20 px, bar width 400 and centre
					// 200 px past the offset: len = 16/400·200 = 8, so the pen size is 12.
					len = (DEFAULT_MAXPENSIZE - DEFAULT_MINPENSIZE)
							/ (double) sliderPanel.brushProgressBarRect_.width_
							* (centerPos - Utils.changeDipToPx(20));
					sliderPanel.penSize_ = (int) (DEFAULT_MINPENSIZE + len);
					infoConstants.setSignPenSize(sliderPanel.penSize_);
					nativehandsignView.setPenSize(sliderPanel.penSize_); /* 设置画笔粗细 */
					signConfig.setPenMaxSizeToXML(sliderPanel.penSize_);
					sliderPanel.postInvalidate();
					break;
				}

				return true;
			}
		});
	}

	/**
	 * 显示批注内容弹出框
	 */
	@SuppressLint("NewApi")
	public void HandSignPopupWindow() {
		// 找到圈点背景layout
		author_create_sign_layout = (FrameLayout) this
				.findViewById(Utils.getResourcesIdentifier(this,
						"R.id.exmobi_kingview_layout"));
		// 找到画板view
		nativehandsignView = author_create_sign_layout
				.findViewById(Utils.getResourcesIdentifier(this,
						"R.id.exmobi_handsign_writing_canvas"));
		// Both the view background and the slate's drawing background get the same colour, so
		// cleared areas match the frame.
		nativehandsignView.setBackgroundColor(backgroundColor);
		nativehandsignView.setDrawingBackground(backgroundColor);

		author_create_sign_layout.setBackgroundColor(backgroundColor);

		sign_bottom_layout = (LinearLayout) this
				.findViewById(Utils.getResourcesIdentifier(this,
						"R.id.exmobi_pop_sign_bottom_layout"));
		sign_bottom_layout.setBackgroundColor(backgroundColor);

		final ImageView penEdit = (ImageView) findViewById(Utils
				.getResourcesIdentifier(this, "R.id.exmobi_signimage_pen_edit"));
		penEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// When a panel is open, the first tap only closes it; the toggle needs a second
				// tap.
				if (!judgeIsPop()) {
					if (nativehandsignView.getZoomMode()) {
						nativehandsignView.setZoomMode(false);
						mZoomView.setEnabled(false);
						penEdit.setBackground(editDrawable);
					} else {
						nativehandsignView.setZoomMode(true);
						mZoomView.setEnabled(true);
						penEdit.setBackground(moveDrawable);
					}
				}
			}
		});

		// 设置画笔大小
		ImageView penSize = (ImageView) findViewById(Utils
				.getResourcesIdentifier(this,
						"R.id.exmobi_signature_pensize_setting"));
		penSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!judgeIsPop()) {
					// Opening the slider hides the colour panel, and the colour button does the
					// reverse, so at most one is shown.
					if (sliderPanel.getVisibility() == View.VISIBLE) {
						sliderPanel.setVisibility(View.GONE);
						sliderPanel.setSliderShow(false);
					} else {
						sliderPanel.setVisibility(View.VISIBLE);
						sliderPanel.setSliderShow(true);
						colorPanel.setVisibility(View.GONE);
					}
				}
			}
		});

		// 首先要设置颜色
		colorAdapter = new HandwritingActivity.ColorAdapter(this);
		// Ten palette colours indexed by grid position. Entry 0 matches the default pen colour set
		// in setAttribute, so selectColor = 0 highlights the pen's actual colour.
		Integer[] color_list = { Color.parseColor("#FE0000"),
				Color.parseColor("#FF1177"), Color.parseColor("#FF9700"),
				Color.parseColor("#FFFF01"), Color.parseColor("#23DD22"),
				Color.parseColor("#10DDCC"), Color.parseColor("#65A9FE"),
				Color.parseColor("#6766CC"), Color.parseColor("#888888"),
				Color.parseColor("#000000") };
		colorAdapter.setColorList(color_list);
		colorAdapter.selectColor = 0;
		GridView colorGridview = (GridView) findViewById(Utils
				.getResourcesIdentifier(this,
						"R.id.exmobi_handwritting_gridView"));
		colorPanel = findViewById(Utils.getResourcesIdentifier(this,
				"R.id.exmobi_handwriting_color"));
		nativehandsignView.setColorPanelView(colorPanel);
		colorGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		colorGridview.setAdapter(colorAdapter);
		colorGridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Reads the colour back from color_list at selectColor after setColor.
						// Applies it to the canvas and config, closes the panel, and refreshes the
						// grid so the selection redraws.
						colorAdapter.setColor(position);
						nativehandsignView
								.setPenColor(colorAdapter.color_list[colorAdapter.selectColor]); /* 设置画笔颜色 */
						signConfig
								.setPenColorToXML(colorAdapter.color_list[colorAdapter.selectColor]);

						colorPanel.setVisibility(View.GONE);
						colorAdapter.notifyDataSetChanged();
					}
				});
		ImageView penColor = (ImageView) findViewById(Utils
				.getResourcesIdentifier(this,
						"R.id.exmobi_signature_color_setting"));
		penColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!judgeIsPop()) {
					if (colorPanel.getVisibility() == View.VISIBLE) {
						colorPanel.setVisibility(View.GONE);
					} else {
						colorPanel.setVisibility(View.VISIBLE);
						sliderPanel.setVisibility(View.GONE);
					}
				}
			}
		});

		ImageView penUndo = (ImageView) findViewById(Utils
				.getResourcesIdentifier(this, "R.id.exmobi_signimage_undo"));
		penUndo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!judgeIsPop()) {
					nativehandsignView.undo();
				}
			}
		});

		ImageView penClear = (ImageView) findViewById(Utils
				.getResourcesIdentifier(this, "R.id.exmobi_signimage_clear"));
		penClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After clearing strokes, all backgrounds are reset to backgroundColor.
				if (!judgeIsPop()) {
					nativehandsignView.clear();
					nativehandsignView.setBackgroundColor(backgroundColor);
					nativehandsignView.setDrawingBackground(backgroundColor);
					author_create_sign_layout
							.setBackgroundColor(backgroundColor);
					sign_bottom_layout.setBackgroundColor(backgroundColor);
				}
			}
		});

		ImageView penBack = (ImageView) findViewById(Utils
				.getResourcesIdentifier(this, "R.id.exmobi_signimage_back"));
		penBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!judgeIsPop()) {
					// Reports code −1 to the script before finishing, so the caller learns nothing
					// was saved.
					callBack(-1, "");
					HandSignImageActivity.this.finish();
				}
			}
		});

		ImageView penSave = (ImageView) findViewById(Utils
				.getResourcesIdentifier(this, "R.id.exmobi_signimage_submit"));
		penSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!judgeIsPop()) {
					// Saves and reports the path first, then disposes the canvas, then finishes.
					saveToFile();
					if (nativehandsignView != null) {
						nativehandsignView.dispose();
					}
					HandSignImageActivity.this.finish();
				}
			}
		});
	}

	/**
	 * 设置页面属性值
	 */
	public void setAttribute() {
		// Default pen: red, the fixed 6 dp size on both slider and canvas, pen type 0 and drawing
		// enabled.
		nPenColor_ = Color.parseColor("#fe0000");
		penSize = DEFAULT_PENSIZE;
		sliderPanel.setPenSize(penSize);
		nativehandsignView.setPenSize(penSize);
		nativehandsignView.setPenColor(nPenColor_);
		nativehandsignView.setPenType(0);
		nativehandsignView.setCanDraw(true);
	}

	/**
	 * 保存手写图片
	 */
	public boolean saveToFile() {
		String saveFilePath = "";
		String saveFileFullName = "";
		// 根目录+data/tmp
		saveFilePath = Global.getFileRootPath() + "data/tmp";
		// 根据文件根目录和文件名卷文件的全路径
		StringBuffer fullName = new StringBuffer();
		// 获取当前时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String date = formatter.format(curDate);
		fullName.append(saveFilePath);
		// Adds the separator between the tmp folder and the file name.
		if (!dirPath_.endsWith("/")) {
			fullName.append("/");
		}
		// 如果未指定文件名则命名为当前时间+imsi
		if (fileName_ == null || fileName_.length() <= 0) {
			// The generated name is the timestamp (yyyyMMddHHmmss), then the last eight characters
			// of imsi_, or of imei_ when imsi_ is null or empty, then ".jpg".
			String imsi = "";
			fullName.append(date);
			if (Global.getGlobal().imsi_ != null
					&& Global.getGlobal().imsi_.length() > 0) {
				imsi = Global.getGlobal().imsi_.substring(
						Global.getGlobal().imsi_.length() - 8,
						Global.getGlobal().imsi_.length());
			} else {
				imsi = Global.getGlobal().imei_.substring(
						Global.getGlobal().imei_.length() - 8,
						Global.getGlobal().imei_.length());
			}
			fullName.append(imsi).append(".jpg");
			saveFileFullName = fullName.toString();
		} else {
			// 如果指定了文件名则命名为自定义文件名
			fullName.append(fileName_);
			saveFileFullName = fullName.toString();
		}
		// Writes the canvas content to saveFileFullName.
		HandCommonMethodUtil.getHandsignViewContent(nativehandsignView,
				saveFileFullName);

		savePath = saveFileFullName;
		// Sends the path to the script with code 0. The method then returns true unconditionally.
		callBack(0, savePath);

		return true;
	}

	public boolean loadDrawing(String filePath) {
		boolean ret = false;

		// Returns false, leaving the cleared canvas empty, when the file is missing or cannot be
		// decoded.
		File f = new File(filePath);
		if (f.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			// Decodes to 32-bit ARGB without density scaling, so the bitmap keeps the file's pixel
			// size.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inScaled = false;

			Bitmap bit = BitmapFactory.decodeFile(filePath, options);
			if (bit != null) {
				nativehandsignView.paintBitmap(bit);
				ret = true;
			}
		}

		return ret;
	}

	public void callBack(int code, String fullName) {
		switch (code) {
		// Cancel result: code −1 and imgPath set to the literal string "null".
		case -1:
			JSONObject json = new JSONObject();
			try {
				json.put("code", -1);
			} catch (JSONException e1) {
				Log.e(e1.getMessage());
			}

			try {
				json.put("imgPath", "null");
			} catch (JSONException e1) {
				Log.e(e1.getMessage());
			}

			// The script is called only when the function, page and its engine are all present.
			// Afterwards both statics are cleared, so a second callBack does nothing.
			if (setCallback != null && page != null && page.js_ != null) {
				NativeJson result = new NativeJson(json.toString());
				page.js_.callJSFunction(setCallback, new Object[] { result });
				setCallback = null;
				page = null;
			}
			break;
		case 0:
			// Success result: code 0 with the saved path. Any other code takes the default branch
			// and sends nothing.
			JSONObject json1 = new JSONObject();
			try {
				json1.put("code", 0);
			} catch (JSONException e1) {
				Log.e(e1.getMessage());
			}
			
			try {
				json1.put("imgPath", fullName);
			} catch (JSONException e1) {
				Log.e(e1.getMessage());
			}
			
			if (setCallback != null && page != null && page.js_ != null) {
				NativeJson result = new NativeJson(json1.toString());
				page.js_.callJSFunction(setCallback, new Object[] { result });
				setCallback = null;
				page = null;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 判断是否出现画笔尺寸栏或颜色框
	 */
	public boolean judgeIsPop() {
		// Closes at most one panel per call, checking the slider first. Returns true when it
		// closed one, so callers skip their own action that time.
		boolean ret = true;
		if (sliderPanel.getVisibility() == View.VISIBLE) {
			sliderPanel.setVisibility(View.GONE);
		} else if (colorPanel.getVisibility() == View.VISIBLE) {
			colorPanel.setVisibility(View.GONE);
		} else {
			ret = false;
		}
		return ret;
	}
}
