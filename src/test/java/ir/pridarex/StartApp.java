package ir.pridarex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the app as Android does, from its manifest's launcher entry, lets the home
 * screen load from the stand-in server, prints the texts on screen and saves a screenshot to target/start-screen.png.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		StoreTestSupport.stub("ping");
		// This is null if the manifest declares no launcher activity for the package, and then the
		// next line throws.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ir.pridarex");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() takes the activity through create, start, postCreate, resume and visible, so the
		// decor view is attached and can be laid out.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		View root = activity.getWindow().getDecorView();
		// Until the home screen's first grid has its apps from the server, then a moment for the icons and a layout pass.
		StoreTestSupport.waitUntil(() -> root.findViewById(R.id.home_grid1_grid) != null
				&& ((AdapterView<?>) root.findViewById(R.id.home_grid1_grid)).getCount() > 0, 20000);
		// Gives the icons time to load on background threads before anything is read off the
		// screen.
		StoreTestSupport.settle(1500);
		// Advances Robolectric's clock by 100 ms so delayed posts, such as the layout pass, run
		// before drawing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		System.out.println("== Screen of " + launcher.getName() + " ==");
		for (String text : StoreTestSupport.texts(root)) {
			System.out.println(text);
		}
		// Math.max(1, ...) stops createBitmap from throwing when the view was never laid out and
		// its size is 0.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative, so it resolves against the working directory, which under Maven is
		// the project folder.
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality of 100 has no effect, because PNG is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Screenshot: " + png.getAbsolutePath() + " ==");
	}
}
