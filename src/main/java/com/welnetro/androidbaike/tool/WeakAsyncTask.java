/*
 * Wraps AsyncTask so that subclasses receive the target in both steps. The target is read from a
 * weak reference that does not keep it from being collected.
 */
package com.welnetro.androidbaike.tool;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that holds its target weakly, and does its work only while the target lives.
 */
public abstract class WeakAsyncTask<Params, Progress, Result, Target> extends
		AsyncTask<Params, Progress, Result> {
	protected WeakReference<Target> mTarget;

	public WeakAsyncTask(Target target) {
		mTarget = new WeakReference<Target>(target);
	}

	@Override
	protected final Result doInBackground(Params... params) {
		Target target = mTarget.get();
		// If the target is gone, the background step returns null without work. The final
		// overrides make subclasses implement the variants that take the target.
		return target == null ? null : doInBackground(target, params);
	}

	@Override
	protected final void onPostExecute(Result result) {
		Target target = mTarget.get();
		if (target != null) {
			onPostExecute(target, result);
		}
	}

	protected abstract Result doInBackground(Target target, Params... params);

	protected abstract void onPostExecute(Target target, Result result);
}
