/*
 * Abstract receiver that forwards only intents carrying a type extra to onMessage(type, intent),
 * which subclasses override; intents without that extra are ignored.
 */
package net.elvotro.jinjin.xcop.common.broadcast;

import android.content.Context;
import android.content.Intent;

public abstract class KneetMessageLocalBroadCast extends DefaultLocalBroadCast{
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if(intent.hasExtra(DefaultLocalBroadCast.INTENT_NAME_TYPE)){
			String type = intent.getStringExtra(DefaultLocalBroadCast.INTENT_NAME_TYPE);
			
			this.onMessage(type, intent);
		}
		
	}
	
	public void onMessage(String type, Intent intent){
		
	}
}
