package cn.gardario.asr.mix;

import cn.gardario.asr.RecognizerCallback;

/**
 * Passes net engine callbacks on to the MixEngine and its listener; all other events are ignored.
 */
class NetResultListener implements RecognizerCallback
{
	final MixEngine host;

	NetResultListener(MixEngine mixengine)
	{
		host = mixengine;
	}

	@Override
	public void onRecordingStart()
	{
	}

	@Override
	public void onEnd(int i)
	{
		// Net status is recorded before netEnded is set, so a reader that sees netEnded also sees
		// the final status.
		host.netStatus = host.netRecognizer.getStatus();
		// A net error turns off the fix session when recognitionMode is 1 or stopFixOnNetError is
		// set.
		if (i != 0 && (1 == host.recognitionMode || host.stopFixOnNetError))
			host.fixSession.setEnabled(false);
		host.netEnded = true;
		if (host.mixListener != null)
			host.mixListener.onNetEnd(host.errorFactory.createPremiumError(i));
	}

	@Override
	public void onEvent(int i, int j, Object obj)
	{
	}

	@Override
	public void onRecordingData(boolean flag, byte abyte0[], int i, int j)
	{
	}

	@Override
	public void onRecordingStop()
	{
	}

	@Override
	public void onUploadUserData(int i)
	{
		host.onUploadUserData(i);
	}

	@Override
	public void onSpeechStart()
	{
	}

	@Override
	public void onSpeechEnd()
	{
	}

	@Override
	public void onRecognizerStart()
	{
	}

	@Override
	public void onResult(String s, boolean flag)
	{
		if (host.mixListener != null)
			host.mixListener.onNetResult(s, flag);
	}

	@Override
	public void onUpdateVolume(int i)
	{
	}

	@Override
	public void onVADTimeout()
	{
	}
}
