package cn.gardario.common;

/**
 * A scene of the understanding server, named by its id.
 */
public class Scene {

	private int sceneId;
	/**
	 * A new scene starts enabled.
	 */
	private boolean enabled = true;

	public Scene(int sceneId) {
		this.sceneId = sceneId;
	}

	public int getSceneId() {
		return sceneId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
