/*
 * Passes a network recognizer's callbacks on to the MixEngine it holds. Results and the end go to
 * the engine's mix listener, and the user-data upload goes to the engine itself. The remaining
 * callbacks do nothing.
 */
package cn.gardario.asr.mix;

import cn.gardario.asr.RecognizerCallback;

class NetResultListener implements RecognizerCallback
{
	final MixEngine host;

	NetResultListener(MixEngine engine)
	{
		host = engine;
	}

	@Override
	public void onRecordingStart()
	{
	}

	@Override
	public void onEnd(int error)
	{
		// The engine's state is updated before onNetEnd is sent, so the listener already sees the
		// final status and netEnded.
		host.netStatus = host.netRecognizer.getStatus();
		// After any nonzero error, the fixed session is disabled if recognitionMode is 1 or
		// stopFixOnNetError is set. A zero error leaves it running.
		if (error != 0 && (1 == host.recognitionMode || host.stopFixOnNetError))
			host.fixSession.setEnabled(false);
		host.netEnded = true;
		if (host.mixListener != null)
			host.mixListener.onNetEnd(host.errorFactory.createPremiumError(error));
	}

	@Override
	public void onEvent(int type, int value, Object data)
	{
	}

	@Override
	public void onRecordingData(boolean isLast, byte[] data, int length, int sampleRate)
	{
	}

	@Override
	public void onRecordingStop()
	{
	}

	@Override
	public void onUploadUserData(int error)
	{
		host.onUploadUserData(error);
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
	public void onResult(String result, boolean isLast)
	{
		if (host.mixListener != null)
			host.mixListener.onNetResult(result, isLast);
	}

	@Override
	public void onUpdateVolume(int volume)
	{
	}

	@Override
	public void onVADTimeout()
	{
	}
}
