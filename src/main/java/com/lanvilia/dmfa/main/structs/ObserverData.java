package com.lanvilia.dmfa.main.structs;

/**
 * The argument the application model passes to its observers' update(): the screen the event is
 * for, the event, and its payload (a site or file path in mString, a download index in mInteger).
 */
public class ObserverData
{
	public ModelStates mState;
	public LauncherModelActions mAction;
	public String mString;
	public int mInteger;

	/**
	 * Stores the four values as given and checks nothing, so mString may be null.
	 */
	public ObserverData(ModelStates mState, LauncherModelActions mAction, String mString, int mInteger)
	{
		this.mState = mState;
		this.mAction = mAction;
		this.mString = mString;
		this.mInteger = mInteger;
	}
}
