/**
 * Holds a style's per-image display time and fade time, in seconds as FFmpeg reads them. toString
 * supplies the name shown to users.
 */
public class SlideshowPreset {

	private String name;
	private double displayTime;
	private double fadeTime;

	public SlideshowPreset(String name, double displayTime, double fadeTime) {
		this.name = name;
		this.displayTime = displayTime;
		this.fadeTime = fadeTime;
	}

	public double getDisplayTime() {
		return displayTime;
	}

	public double getFadeTime() {
		return fadeTime;
	}

	@Override
	public String toString() {
		return name;
	}
}
