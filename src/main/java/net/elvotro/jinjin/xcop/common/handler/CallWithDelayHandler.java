/*
 * Polls an activity by reflection and acts once a condition holds: after a delay in milliseconds
 * it reads a no-argument method's result or a field's value, compares it with an expected Boolean,
 * and on a match either finishes the activity or invokes another no-argument method by name. While
 * there is no match and the activity is not finishing, each check posts a fresh check with the
 * same delay, so polling repeats until it matches, the activity finishes, or a reflection error
 * ends it. Overloads default the expected value to true and the delay to 10 ms; in the method form
 * an empty condition name skips the check.
 */
package net.elvotro.jinjin.xcop.common.handler;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.elvotro.jinjin.xcop.common.util.DLog;
import net.elvotro.jinjin.xcop.common.util.Util;

public class CallWithDelayHandler {
	
	private long mBackKeyPressedTime = 0;
	private Toast mToast;
	private Activity mActivity;
	private Util mUtil = new Util();
	
	public CallWithDelayHandler(Activity activity) {
		this.mActivity = activity;
	}
 
	/**
	 * Finishes the activity once the named method returns true, checking every 10 ms.
	 */
	public void callFinishWithDelay(String isMethodName)
	{		
		callWithDelayMethod(isMethodName,true,"finish",10);
	}
	
	public void callFinishWithDelay(String isMethodName, Boolean equalValue)
	{		
		callWithDelayMethod(isMethodName,equalValue,"finish",10);
	}
	
	/**
	 * With an empty condition name the named method runs unconditionally after 10 ms.
	 */
	public void callWithDelay(String callMethodName)
	{		
		callWithDelayMethod("",true,callMethodName,10);
	}
	
	public void callWithDelay(String callMethodName, int delayTime)
	{		
		callWithDelayMethod("",true,callMethodName,delayTime);
	}
	
	public void callWithDelay(String isMethodName, String callMethodName)
	{		
		callWithDelayMethod(isMethodName,true,callMethodName,10);
	}
	
	public void callWithDelay(String isMethodName, Boolean equalValue, String callMethodName)
	{		
		callWithDelayMethod(isMethodName,equalValue,callMethodName,10);
	}

	/**
	 * Preconditions: isMethodName and callMethodName are non-null, since equals is called on them,
	 * and any method named must take no parameters. The literal "finish" is handled by calling
	 * Activity.finish directly.
	 */
	public void callWithDelayMethod(final String isMethodName,
									final Boolean equalValue,
									final String callMethodName,
									final int delayTime)
	{		
		// Handler() binds to the calling thread's Looper, so the first call must come from a
		// thread that has one, such as the main thread; retries are issued from the posted
		// runnable and so stay on that same thread.
		Handler handler = new Handler();  
        Runnable runnable = new Runnable() {  
              public void run() 
              {  
                  try 
                  {
                	  Boolean isProc = false;
                	  DLog.v("isMethodName = "+isMethodName);
                	  if(!isMethodName.equals("")){                      	  
                    	  Method isMethod = null;
                    	  try
    					  {
    						  // getMethod finds public methods including inherited ones; the
    						  // fallback getDeclaredMethod sees only methods declared on the
    						  // activity's own runtime class, and setAccessible lets private ones
    						  // be called.
    						  isMethod = mActivity.getClass().getMethod(isMethodName);
    					  } 
                          catch (NoSuchMethodException e) 
    					  {
                       	  	  isMethod = mActivity.getClass().getDeclaredMethod(isMethodName);
                       	  	  isMethod.setAccessible(true);
    					  }

                    	  Object returnValue = isMethod.invoke(mActivity);
                    	  DLog.v("returnValue = "+returnValue);
                    	  // Compared with ==, by object identity of the two Boolean values rather
                    	  // than with equals; a void method yields null and never matches a
                    	  // non-null equalValue.
                    	  if(returnValue == equalValue){
                    		  isProc = true;
                    	  }
                	  }else{
                		  isProc = true;
                	  }
                	  DLog.v("callMethodName = "+callMethodName);
                	  if(isProc)
                	  {
                		  if(callMethodName.equals("finish")){
                			  mActivity.finish();
                		  }else{
                			  Method doCall = null;
                        	  try{
                        		  doCall = mActivity.getClass().getMethod(callMethodName);
                        	  }catch (NoSuchMethodException e) {
                        		  doCall = mActivity.getClass().getDeclaredMethod(callMethodName);
                        		  doCall.setAccessible(true);
        					  }
                        	  doCall.invoke(mActivity);
                		  }                    		  
                	  }else if(mActivity.isFinishing()==false) 
        	          {
        	              // condition not met yet: check again after the same delay
        	              callWithDelayMethod(isMethodName,equalValue,callMethodName,delayTime);
        	          }
                  } 
                  catch (NoSuchMethodException e) 
        		  {
        			  // A reflection failure is only printed and no retry is posted, so polling
        			  // stops silently.
        			  e.printStackTrace();
        		  } 
                  catch (InvocationTargetException e) 
        		  {
        			  e.printStackTrace();
        		  } 
        		  catch (IllegalAccessException e) 
        		  {
        			  e.printStackTrace();
        		  }
              }  
         };
         handler.postDelayed(runnable, delayTime);  
	}
	
	public void callFinishWithDelayField(String isFieldName)
	{		
		callWithDelayField(isFieldName,true,"finish",10);
	}
	
	public void callFinishWithDelayField(String isFieldName, Boolean equalValue)
	{		
		callWithDelayField(isFieldName,equalValue,"finish",10);
	}
	
	public void callWithDelayField(String callMethodName)
	{		
		// No field to wait for: the method form, whose empty condition name skips the check.
		callWithDelayMethod("",true,callMethodName,10);
	}
	
	public void callWithDelayField(String callMethodName, int delayTime)
	{		
		callWithDelayMethod("",true,callMethodName,delayTime);
	}
	
	public void callWithDelayField(String isFieldName, String callMethodName)
	{		
		callWithDelayField(isFieldName,true,callMethodName,10);
	}
	
	public void callWithDelayField(String isFieldName, String callMethodName, int delayTime)
	{		
		callWithDelayField(isFieldName,true,callMethodName,delayTime);
	}
	
	public void callWithDelayField(String isFieldName, Boolean equalValue, String callMethodName)
	{		
		callWithDelayField(isFieldName,equalValue,callMethodName,10);
	}

	/**
	 * Same flow as callWithDelayMethod, but the condition is a field's value read with Field.get;
	 * there is no empty-name shortcut, so isFieldName must name a field of the activity.
	 */
	public void callWithDelayField(final String isFieldName,
									final Boolean equalValue,
									final String callMethodName,
									final int delayTime)
	{		
		Handler handler = new Handler();  
        Runnable runnable = new Runnable() {  
              public void run() 
              {  
                  try 
                  {
                	  Boolean isProc = false;
                	  Field isField = null;

						try
						{
							// getField sees public fields including inherited ones;
							// getDeclaredField sees only the activity class's own fields.
							isField = mActivity.getClass().getField(isFieldName);
						} 
						catch (NoSuchFieldException e) 
						{
							isField = mActivity.getClass().getDeclaredField(isFieldName);
							isField.setAccessible(true);
						}

                	  Object returnValue = isField.get(mActivity);
                	  DLog.v("returnValue = "+returnValue);
                	  // Identity comparison again; a field that is still null keeps the poll going
                	  // while the activity is not finishing.
                	  if(returnValue == equalValue){
                		  isProc = true;
                	  }

                	  if(isProc)
                	  {
                		  if(callMethodName.equals("finish")){
                			  mActivity.finish();
                		  }else{
                			  Method doCall = null;
                        	  try{
                        		  doCall = mActivity.getClass().getMethod(callMethodName);
                        	  }catch (NoSuchMethodException e) {
                        		  doCall = mActivity.getClass().getDeclaredMethod(callMethodName);
                        		  doCall.setAccessible(true);
        					  }
                        	  doCall.invoke(mActivity);
                		  }                    		  
                	  }else if(mActivity.isFinishing()==false) 
        	          {
        	              // field not at the expected value yet: check again after the same delay
        	              callWithDelayField(isFieldName,equalValue,callMethodName,delayTime);
        	          }
                  } 
                  catch (NoSuchFieldException e) 
        		  {
        			  e.printStackTrace();
        		  } 
                  catch (NoSuchMethodException e) 
        		  {
        			  e.printStackTrace();
        		  } 
                  catch (InvocationTargetException e) 
        		  {
        			  e.printStackTrace();
        		  } 
        		  catch (IllegalAccessException e) 
        		  {
        			  e.printStackTrace();
        		  }
              }  
         };
         handler.postDelayed(runnable, delayTime);  
	}
	
	/**
	 * Returns true when the method's declared return type is void.class, and false otherwise,
	 * including for Void or boolean.
	 */
	private boolean doesReturnVoid(Method method) {
		Boolean isReturn = false;
		if (void.class.equals(method.getReturnType())){
			isReturn = true;
        } 
		return isReturn;
    }
}
