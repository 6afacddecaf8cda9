package com.telrinex.mobifine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telrinex.mobifine.activities.MainScreenActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the server stand-in on port 80, then the launcher as Android opens it from the
 * manifest; once its sign-in is done, prints the texts on screen and saves a picture of it in
 * target/mobifine-start.png. Not one of the tests (run by name, see README).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

	@Test
	public void start() throws Exception {
		MainScreenActivity main = signIn();
		View screen = main.getWindow().getDecorView();
		System.out.println("MobiFine, signed in:\n" + texts(screen));
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/mobifine-start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved in " + png.getAbsolutePath());
	}
}
