/*
 * Bound service that forwards the x and y readings of the default magnetic field sensor to
 * BigActivity.setFieldVector. onBind returns a LocalBinder, and the client uses it to reach this
 * instance and supply the activity through setBig. A helper thread started in onBind spins until
 * that activity arrives, then registers the listener at the fastest rate. onUnbind unregisters the
 * listener and sets stop, which ends the waiting thread and blocks any later registration, then
 * stops the service.
 */
package com.calrolia.flashlight;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

public class MagnetService extends Service implements SensorEventListener{

	 /**
	  * Returned from onBind; the client calls getService on it to reach this instance.
	  */
	 private IBinder mLocalBinder = new LocalBinder();
	 private SensorManager mSensorManager;
	 private long eventTime;
	 private boolean listenerAlive;
	 /**
	  * Written by the binding client through setBig and polled by the thread started in onBind,
	  * hence volatile.
	  */
	 private volatile BigActivity big;
	 private Sensor sensor;
	 private long firstTimeEvent;
	 private boolean firstDelay = true;
	 private volatile boolean stop;
	 
	 /**
	  * Unregisters only after a successful registration, and at most once, because listenerAlive
	  * is cleared first.
	  */
	 public void stopMagnet(){
		 if (listenerAlive){
			 listenerAlive = false;
			 mSensorManager.unregisterListener(this);
		 }
	 }
	 @Override
	 public void onSensorChanged(SensorEvent event) {
	   eventTime = event.timestamp;
	   if (firstDelay){
		   firstDelay = false;
		   firstTimeEvent =  eventTime;
	   }
	   
	   // The first two readings are the x and y field components; the z reading is not used.
	   double vectorX = event.values[0];
	   double vectorY = event.values[1];
	   
	   big.setFieldVector(vectorX,vectorY);
	   
	 }
	 
	 @Override
	 public void onAccuracyChanged(Sensor changedSensor, int accuracy) {
	 }
	  
	 @Override
	 public IBinder onBind(Intent intent) {

		 // wait until the activity is attached before registering the sensor listener
		 new Thread( new Runnable() {
			 @Override public void run() {
				 // Spins with yields until setBig supplies the activity or the service is unbound.
				 while (big == null){
					 if (stop){
						 return;
					 }
					 Thread.yield();
				 }
				 startListeningSensor();
			 }
		 }).start();
		 
	   	 return mLocalBinder;
	 }
	 
	 @Override
	 public synchronized boolean onUnbind(Intent intent) {
	     stopMagnet();
	     stop = true;
	     stopSelf();
	     return super.onUnbind(intent);
	 }
	 // Synchronized with onUnbind, so a listener is either registered before the unbind removes
	 // it, or not at all once the service is unbound.
	 private synchronized void startListeningSensor(){
		 if (stop){
			 return;
		 }
		 mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE); 
		// Without a magnetometer nothing is registered, listenerAlive stays false and
		// setFieldVector is never called.
		if (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
		    sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		    // listenerAlive holds the result of registerListener.
		    listenerAlive = mSensorManager.registerListener(this,sensor,SensorManager.SENSOR_DELAY_FASTEST);
		  }
	 }
	 
	  
	 public class LocalBinder extends Binder {
	 		public MagnetService getService() {
	 	      return MagnetService.this;
	 	   }
	 	}
	 
	 public void setBig(BigActivity big){
		 this.big = big;
	 }
	
}
