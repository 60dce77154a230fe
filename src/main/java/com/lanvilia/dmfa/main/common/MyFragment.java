package com.lanvilia.dmfa.main.common;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.structs.AD;

import java.util.Observable;
import java.util.Observer;

/**
 * Base class of the app's screens. The activity talks to a fragment through sendToFragment, the
 * fragment answers through myCallback.sendToActivity, and the application model reaches it through
 * update() once the activity has registered it as an observer.
 */
public class MyFragment extends Fragment implements Observer
{
	/**
	 * Implemented by the activity; the fragments send it their commands.
	 */
	public interface ActivityCallback
	{
		/**
		 * The command string selects what the activity does; data is its argument, and the return
		 * value depends on the command.
		 */
		Object sendToActivity(Object data, String command);
	}

	public AD appData;
	public MainActivity mActivity;
	public ActivityCallback myCallback;
	// false until the first onResume has run, so each fragment reports fragmentLoaded... once
	public boolean initialized;
	// true between showCalled and hideCalled
	public boolean shown;

	/**
	 * Passed to startSupportActionMode; forwards to the onMyFragment... hooks below.
	 */
	public ActionMode.Callback myFragmentActionModeCallback = new ActionMode.Callback()
	{
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			return onMyFragmentCreateActionMode(mode, menu);
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			// Returning false tells the framework the menu was not changed on this prepare.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			return onMyFragmentActionItemClicked(mode, item);
		}

		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			onMyFragmentDestroyActionMode(mode);
		}
	};

	public MyFragment()
	{
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Set here so that it is there before onCreateView runs.
		mActivity = (MainActivity) getActivity();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The subclasses have sent their fragmentLoaded... command before calling this.
		initialized = true;
	}

	public ActionBar getActionBar()
	{
		// Throws NullPointerException once the fragment is detached, because getActivity() then
		// returns null.
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	public Object sendToFragment(Object data, String action)
	{
		// By default a fragment takes no commands and answers null; subclasses override this.
		return null;
	}

	/**
	 * Empty here, so a fragment ignores model events unless a subclass overrides this.
	 */
	@Override
	public void update(Observable observable, Object data)
	{
	}

	public void showCalled()
	{
		shown = true;
	}

	public void hideCalled()
	{
		shown = false;
	}

	/**
	 * Returns true when the fragment has handled the back key.
	 */
	public boolean onBackPressed()
	{
		// By default the back key is left to the activity.
		return false;
	}

	public boolean onMyFragmentCreateActionMode(ActionMode mode, Menu menu)
	{
		// Returning true lets the action mode start; a subclass fills the menu here.
		return true;
	}

	public boolean onMyFragmentActionItemClicked(ActionMode mode, MenuItem item)
	{
		// Returning false leaves the click unconsumed.
		return false;
	}

	public void onMyFragmentDestroyActionMode(ActionMode mode)
	{
	}
}
