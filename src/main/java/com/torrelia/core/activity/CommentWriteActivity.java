/*
 * Lets the user write a comment of at most 50 characters on a blog message and publish it in the
 * background. onCreate reads the blog type from the intent and caches the user id, IMEI and a
 * CommentService. The title's right button checks the text, blocks double submission through
 * isRuning and starts CommentWriteAsyncTask. The task picks the publish call by blog type, and on
 * success sets result code 1, finishes, and may open BlogDetailsActivity depending on the DETAILS
 * extra.
 */
package com.torrelia.core.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.torrelia.core.result.Result;
import com.torrelia.core.service.CommentService;
import com.torrelia.core.type.BlogType;
import com.torrelia.core.utils.PhoneUtil;
import com.torrelia.core.utils.StringUtils;
import com.torrelia.core.utils.Utils;
import com.torrelia.indergarten.core.R;

/**
 * 
* 发表评论
*
 */
public class CommentWriteActivity extends BaseTitleActivity {
	public static final String TYPE="TYPE";
	public static final String MESSAGEID="MESSAGEID";
	public static final String DETAILS="DETAILS";
	private String type;
	private String userid;
	private String imei;
	private CommentService commentService;
	private TextView content = null;
	private TextWatcher editTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void afterTextChanged(Editable s) {
			// Trims text past 50 characters, pasted text included: pasting 60 characters deletes
			// indices 50 to 59 and shows the toast. Deleting here fires the watcher again, but
			// that pass sees length 50 and stops.
			if (s.length() > 50) {
				s.delete(50, s.length());
				base.toast("最多只能输入50个字符哦",2);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConetntView(R.layout.activity_commentl_write);
		
		// type chooses the publish call in doInBackground and is forwarded to BlogDetailsActivity;
		// values that BlogType.format does not map to ClassBlog or FoodBlog end in the default
		// failure result.
		type=this.getIntent().getStringExtra(TYPE);
		
		setTitleShow(true, true);
		setTitleText(this.getString(R.string.write_comment));
		setRightText("发布");
		setRightDrawable(null);
		
		content = (TextView) this.findViewById(R.id.id_blog_write_content);
		content.setFocusable(true);
		content.addTextChangedListener(editTextWatcher);
		
		userid=pre.getUser().getUserid();
		imei=PhoneUtil.getImei(this);
		
		commentService=new CommentService(this);
		
	}

	@Override
    protected void rightButtonOnClickListener(TextView rightButton) {
		if(content==null||StringUtils.isBlank(String.valueOf(content.getText()))){
			base.toast("请输入评论内容",2);
			return;
		}
		
		// A missing MESSAGEID extra gives 0, which is still sent as "0".
		Integer messageid=this.getIntent().getIntExtra(MESSAGEID, 0);
		String mgs=content.getText().toString();
		// 防止重复发布
		if(!isRuning){
			// Set before the network check so taps while a task runs are ignored; it is cleared
			// here when offline and in onPostExecute, otherwise every later tap would be ignored.
			isRuning=true;
			if(Utils.isNetworkConnected(this)){		
	    		new CommentWriteAsyncTask().execute(String.valueOf(messageid),mgs);
			}else{
				isRuning=false;
				base.toast("暂无网络，请检测网络是否正常！");
			}
		}
	}
	
	private boolean isRuning=false;
	/**
     * 获取发布评论结果
     *
     */
    private class CommentWriteAsyncTask extends AsyncTask<String, String, Result> {
    	
        protected void onPreExecute() {
        	base.showLoadingDialog("请稍候,正在发布评论......");
        }
        
        protected Result doInBackground(String... params) {
        	Result result;
        	// params[0] is the message id as text and params[1] the comment, in the order passed
        	// to execute.
        	switch (BlogType.format(type)) {
			case ClassBlog:
				result = commentService.classBlogCommentPublish(params[0], params[1], userid, imei);
				break;
			case FoodBlog:
				result=commentService.foodBlogCommentPublish(params[0], params[1], userid, imei);
				break;
			default:
				result=new Result(false, "评论错误");
				break;
        	}
        	return result;
        }

        protected void onPostExecute(Result result) {
        	base.hideLoadingDialog();
        	isRuning=false;
            if(result.isSuccess){
            	base.toast("评论发布成功");
            	CommentWriteActivity.this.setResult(1);
            	CommentWriteActivity.this.finish();
            	// When DETAILS is absent or false, a details screen for the same message is
            	// started after finish(); when it is true, only result code 1 reaches the caller.
            	if(!CommentWriteActivity.this.getIntent().hasExtra(DETAILS)||!CommentWriteActivity.this.getIntent().getBooleanExtra(DETAILS, false)){
            		Intent i=new Intent(CommentWriteActivity.this,BlogDetailsActivity.class);
                	i.putExtra(TYPE, type);
            		i.putExtra(MESSAGEID, CommentWriteActivity.this.getIntent().getIntExtra(MESSAGEID, 0));
            		i.putExtra(BlogDetailsActivity.ROLETYPE, pro.getRolecode());
            		i.putExtra(BlogDetailsActivity.TEL, "");
            		CommentWriteActivity.this.startActivityForResult(i, 0);
            	}
            }else{
            	base.toast(result.describe,2);
            }
        }
    }
}
