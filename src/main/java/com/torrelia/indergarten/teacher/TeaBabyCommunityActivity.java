package com.torrelia.indergarten.teacher;

import android.content.Intent;

import com.torrelia.core.activity.BabyCommunityActivity;
import com.torrelia.core.activity.PhotoWebActivity;

public class TeaBabyCommunityActivity extends BabyCommunityActivity{

	public void onGrowthIntent() {
		// The growth entry opens the photo web page when pre's photo flag is set, otherwise
		// the class blog.
		if(pre.getisPhotoShow()){
			Intent intent = new Intent(TeaBabyCommunityActivity.this, PhotoWebActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(TeaBabyCommunityActivity.this, ClassBlogActivity.class);
			startActivity(intent);
		}
	}

}
