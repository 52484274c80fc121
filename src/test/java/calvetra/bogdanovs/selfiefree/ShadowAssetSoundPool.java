package calvetra.bogdanovs.selfiefree;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The host's part for sounds: Robolectric leaves SoundPool.load(AssetFileDescriptor) unshadowed
 * (it returns 0). This hands out real ids, each tied to the asset's place in the package, so that
 * wasPathPlayed(Rig.asset(name)) tells which file played.
 */
@Implements(SoundPool.class)
public class ShadowAssetSoundPool extends ShadowSoundPool {

	@Implementation
	protected int load(AssetFileDescriptor afd, int priority) {
		return load("asset@" + afd.getStartOffset(), priority);
	}
}
