/*
 * Robolectric tests for three pieces. SignInAccountStore reads a stored default account from
 * shared preferences. PassThroughTransformation hands resources back unchanged, both directly and
 * inside a Glide load. CircleProgress takes its attributes and animates its value. Native graphics
 * mode lets the Glide test read real pixels.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import app.resource.PassThroughTransformation;
import app.resource.ValueResource;
import app.signin.SignInAccountStore;
import monster.cloud.guitarphotoeditor.R;
import monster.cloud.guitarphotoeditor.view.widgets.CircleProgress;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublicPiecesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Clearing the singleton makes each call build a fresh store, which reads what was just
     * written. commit writes synchronously. An account is stored only under id 123.
     */
    private GoogleSignInAccount storedDefault(String defaultId, String accountJson) {
        ReflectionHelpers.setStaticField(SignInAccountStore.class, "instance", null);
        context.getSharedPreferences("com.google.android.gms.signin", 0).edit()
                .putString("defaultGoogleSignInAccount", defaultId)
                .putString("googleSignInAccount:123", accountJson).commit();
        return SignInAccountStore.getInstance(context).getDefaultAccount();
    }

    @Test
    public void signInStoreReadsTheDefaultAccountOrNull() {
        String json = "{\"id\":\"123\",\"email\":\"user@example.com\",\"expirationTime\":4102444800,"
                + "\"obfuscatedIdentifier\":\"abc\",\"grantedScopes\":[\"email\"]}";
        GoogleSignInAccount account = storedDefault("123", json);
        assertEquals("123", account.getId());
        assertEquals("user@example.com", account.getEmail());
        // The default id 456 has no stored account, and the broken JSON cannot be parsed, so both
        // give null.
        assertNull(storedDefault("456", json));
        assertNull(storedDefault("123", "{broken"));
    }

    @Test
    public void passThroughHandsBackTheResourceAndGlideLoadsThroughIt() {
        ValueResource<String> resource = new ValueResource<>("value");
        // The transformation must return the very same resource object.
        assertSame(resource, PassThroughTransformation.<String>getInstance().transform(context, resource, 10, 10));
        assertEquals(1, resource.getSize());
        assertEquals(String.class, resource.getResourceClass());

        ImageView image = new ImageView(context);
        image.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        Glide.with(context).load(R.drawable.i1).transform(PassThroughTransformation.<Bitmap>getInstance()).into(image);
        // Glide decodes off the main thread and delivers on it. The loop idles the main looper and
        // sleeps, up to 50 times, until a drawable arrives.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The centre pixel of the loaded bitmap must equal one fixed colour.
        assertEquals(Color.parseColor("#C62828"), bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void circleProgressShowsItsAttributesAndAnimatesToTheValue() {
        CircleProgress progress = new CircleProgress(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxValue, "200").addAttribute(R.attr.hint, "Nearness")
                .addAttribute(R.attr.unit, "m").addAttribute(R.attr.precision, "2").build());
        assertEquals(200f, progress.getMaxValue(), 0);
        assertEquals("Nearness", progress.getHint().toString());
        assertEquals("m", progress.getUnit().toString());
        assertEquals(2, progress.getPrecision());
        progress.setValue(150);
        // A second of idling lets the value animation finish before the value is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(150f, progress.getValue(), 0.01);
        // 500 is above maxValue 200, so the value ends at 200.
        progress.setValue(500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(200f, progress.getValue(), 0.01);
    }
}
