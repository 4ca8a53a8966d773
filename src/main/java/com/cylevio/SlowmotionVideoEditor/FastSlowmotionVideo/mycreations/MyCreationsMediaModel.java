/*
 * Holds one list entry: the video's file path in url, which the adapter reads, plus a status flag
 * and a free object.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.mycreations;

public class MyCreationsMediaModel {

	public String url = null;
	public boolean status = false;
	
	public Object obj;

	public Object getObj() {
		return obj;
	}

	public MyCreationsMediaModel(Object obj) {
		super();
		this.obj = obj;
	}

	public MyCreationsMediaModel(String url, boolean status) {
		super();
		this.url = url;
		this.status = status;
	}

}
