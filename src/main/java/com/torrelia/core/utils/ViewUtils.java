/*
 * Builds pop-up UI and state-dependent backgrounds for views. The two spinner methods put a
 * ListView in a focusable PopupWindow anchored below the tapped view. Its items come either from a
 * string list through SpinnerAdapter or from an adapter the callback supplies. showPopWindow and
 * showDialogWindow first pass the content view to the caller's handle callback to be filled in,
 * then configure the window. The pop-up is shown by the caller's showPop, while the dialog is
 * shown here. setEdgeWithView installs rounded shapes, filled or hollow, as a pressed/normal
 * background.
 */
package com.torrelia.core.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torrelia.core.adapter.SpinnerAdapter;
import com.torrelia.indergarten.core.R;

import java.util.List;

public class ViewUtils {

	/**
	 * 弹出spinner
	 * @param context
	 * @param parent 点击的view
	 * @param array
	 * @param width
	 * @param mCallBack 添加监听
	 */
	@SuppressLint("InlinedApi")
	public static void ShowSpinnerView(Context context,View parent,List<String> array,
			int width,final SpinnerCallBack mCallBack){
		ListView listview = new ListView(context);
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		listview.setLayoutParams(p);
		listview.setScrollBarStyle(1);
		listview.setBackgroundColor(Color.parseColor("#f2f2f2"));
		
		// The pop-up is 20 pixels wider than the requested width, so a width of 200 gives 220, and
		// its height wraps the list.
		final PopupWindow pop = new PopupWindow(listview, width + 20,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// The callback and the pop-up both go to the adapter, which matches
		// SpinnerCallBack.onclick receiving the chosen value, its position and this pop-up.
		final SpinnerAdapter adapter = new SpinnerAdapter(context,mCallBack,pop);
		adapter.init(array);
		listview.setAdapter(adapter);
		
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable());
		// Drops down beneath parent, using Utils.dp2px(context, 0) as the x offset and 2 pixels as
		// the y offset.
		pop.showAsDropDown(parent, Utils.dp2px(context, 0), 2);
		
	}
	
	/**
	 * 初始化带图标的spinner
	 * @param context
	 * @param parent
	 * @param width
	 * @param mCallBack
	 */
	@SuppressLint("InlinedApi")
	public static void ShowSpinnerViewWithIcom(Context context, View parent,
			int width, final SpinnerCallBack mCallBack) {
		
		// The adapter comes entirely from the callback; if it returns null, the list keeps no
		// adapter and the pop-up shows empty.
		BaseAdapter adapter = mCallBack.initAdapter();

		ListView listview = new ListView(context);
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		listview.setLayoutParams(p);
		listview.setScrollBarStyle(1);
		listview.setBackgroundColor(Color.parseColor("#f2f2f2"));

		final PopupWindow pop = new PopupWindow(listview, width + 20,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		if(adapter!=null)
			listview.setAdapter(adapter);
		
		
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable());
		pop.showAsDropDown(parent, Utils.dp2px(context, 0), 2);
		
	}
	
	
	/**
	 * 动态的设置view的用色形状
	 * @param context
	 * @param v
	 * @param conners 圆角度数
	 * @param strokeWidth 边框宽度
	 * @param pressedColor 点击后的颜色
	 * @param noPressedColor 没点击时颜色
	 * @param isSolid 是否实心
	 */
	public static void setEdgeWithView(Context context,View v,float conners,float strokeWidth,String pressedColor,String noPressedColor,boolean isSolid){
		float radius = Utils.dp2px(context, conners);
		float strokePx =  Utils.dp2px(context, strokeWidth);
		float[] radii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };  
		
		// Inner corners are the outer radius minus the stroke, so the ring keeps an even
		// thickness; if dp2px gives 20 for the radius and 2 for the stroke, the inner corners are
		// 18.
		float[] innerRadii = new float[] { radius - strokePx, radius - strokePx, radius - strokePx,
		        radius - strokePx, radius - strokePx, radius - strokePx, radius - strokePx, radius - strokePx };   
		// Every side of the inner cut-out is inset by the stroke width, which leaves a strokePx
		// border around a hollow centre.
		RectF rectf = new RectF(strokePx,strokePx,strokePx,strokePx);
		// A solid shape passes null for the inset and the inner radii, so RoundRectShape fills the
		// whole rounded rectangle.
		if(isSolid){
			innerRadii = null;
			rectf = null;
		}
		
		RoundRectShape shape = new RoundRectShape(radii,rectf,innerRadii);
		
		// Both drawables share one shape and differ only in paint colour; parseColor throws on a
		// colour string it cannot parse.
		ShapeDrawable drawable_press = new ShapeDrawable(shape);
		Paint p_press = drawable_press.getPaint();
		p_press.setColor(Color.parseColor(pressedColor));
		p_press.setStyle(Style.FILL);   //画的是实心圆角，不是框框
		
		ShapeDrawable drawable_nopress = new ShapeDrawable(shape);
		Paint p_nopress = drawable_nopress.getPaint();
		p_nopress.setColor(Color.parseColor(noPressedColor));
		p_nopress.setStyle(Style.FILL);   
		
		StateListDrawable drawable=new StateListDrawable();  
		drawable.addState(new int[]{android.R.attr.state_pressed}, drawable_press);//只有一个状态值的情况  按下时  
		drawable.addState(new int[]{android.R.attr.state_focused}, drawable_press);//只有一个状态值的情况  获取焦点时  
		drawable.addState(new int[]{android.R.attr.state_selected}, drawable_press); //只有一个状态值的情况选中时   
		// The empty state set matches any state, so it must be added last: StateListDrawable uses
		// the first match, and placed earlier it would hide the pressed colour.
		drawable.addState(new int[]{ }, drawable_nopress); 
		
		
		v.setBackgroundDrawable(drawable);
		
	}
	
	/**
	 * <pre>
	 * 弹出pop
	 * </pre>
	 * @param inflaterView
	 * @param width
	 * @param height
	 * @param animationStyle
	 * @param callBck
	 */
	 public static void showPopWindow(View inflaterView,int width,int height, int animationStyle,
			 PopWindowCallBack callBck) {  
	        // 一个自定义的布局，作为显示的内容  
		 callBck.handle(inflaterView);
		 
		 final PopupWindow mPopupWindow = new PopupWindow(inflaterView,
	                 width, height, false);  
		 // Passing -1 keeps the window's default animation.
		 if(animationStyle!=-1){
			 mPopupWindow.setAnimationStyle(animationStyle);  
		 }
		 
	     mPopupWindow.setFocusable(true);  
	 	// These input settings let an edit field inside the pop-up bring up the soft keyboard,
	 	// with the window panned so the field stays visible.
	 	mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED); 
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	     mPopupWindow.setOutsideTouchable(true);  
	     mPopupWindow.setBackgroundDrawable(new BitmapDrawable());  
	     // Showing the window is left to the caller, which chooses the anchor or location.
	     callBck.showPop(mPopupWindow);  
	 }  
	
	 
	 /**
	  * <pre>
	  * 弹出dialog
	  * </pre>
	  * @param context
	  * @param inflaterView
	  * @param width
	  * @param height
	  * @param callBack
	  */
	public static void showDialogWindow(final Context context,
			View inflaterView, int width, int height, final DialogCallBack callBack) {
		
		callBack.handle(inflaterView);
		Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setContentView(inflaterView);

		// A width or height of 0 keeps the dialog's own layout size; the window is resized only
		// when both are non-zero.
		if(!(width==0||height==0)){
			Window window = dialog.getWindow();
			window.setLayout(width, height);
		}
		
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);//点击外部消失
		dialog.show();
		
		
		
	}
	 
	
	 
	public static interface SpinnerCallBack{
		/**
		 * Receives the chosen item, its index and the open pop-up; initAdapter supplies the list
		 * that ShowSpinnerViewWithIcom shows.
		 */
		public void onclick(String value,int position,PopupWindow pop);
		public BaseAdapter initAdapter();
	}
	 
	public static interface PopWindowCallBack{
		public void handle(View inflaterView);
		public void showPop(PopupWindow pop);
	}
	
	public static interface DialogCallBack{
		public void handle(View inflaterView);
		
	}
	 
	 
	 
}
