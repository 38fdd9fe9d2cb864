/*
 * Reads the Google sign-in account saved in a private SharedPreferences file through one lazily
 * created, process-wide instance. getInstance builds that instance from the application context
 * under a static lock. getDefaultAccount reads the stored default account id, builds the key
 * googleSignInAccount:<id> and turns that entry into a GoogleSignInAccount. Each preference read
 * takes prefsLock, and a missing id, a missing entry or an entry that throws JSONException all
 * yield null. Nothing here writes the preferences.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class SignInAccountStore 
{

    @GuardedBy("instanceLock")
    private static SignInAccountStore instance;

    private static final Lock instanceLock = new ReentrantLock();

    private final Lock prefsLock = new ReentrantLock();

    @GuardedBy("prefsLock")
    private final SharedPreferences prefs;

    private SignInAccountStore(Context context) 
    {
    	// MODE_PRIVATE restricts the file to this app.
    	this.prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    @RecentlyNonNull
    public static SignInAccountStore getInstance(@RecentlyNonNull Context context) 
    {
    	Preconditions.checkNotNull(context);
    	instanceLock.lock();
        try 
        {
            // The check and the assignment both happen under the lock, so two threads calling at
            // once still share one instance.
            if (SignInAccountStore.instance == null) 
            {
            	// The application context is kept rather than the caller's, so an Activity passed
            	// in is not held by the singleton.
            	SignInAccountStore.instance = new SignInAccountStore(context.getApplicationContext());
            }

            return SignInAccountStore.instance;
        } finally {
        	instanceLock.unlock();
        }
    }

    private final GoogleSignInAccount readAccount(String accountKey) 
    {
        // A null or empty id means no account, and the preferences are not read.
        if (TextUtils.isEmpty(accountKey)) 
        {
            return null;
        }
        
        String accountInfo = readPref(buildKey("googleSignInAccount", accountKey));

        GoogleSignInAccount result = null;
        if (accountInfo != null) 
        {
            try 
            {
                // A JSONException from GoogleSignInAccount.zab makes the result null instead of
                // propagating.
                result = GoogleSignInAccount.zab(accountInfo);
            } 
            catch (JSONException e) 
            {
            	result = null;
            }
        }

        return result;
    }


    private static String buildKey(String key, String userId) 
    {
        // The builder is presized to key, colon and id; key googleSignInAccount with id 123 gives
        // googleSignInAccount:123.
        return new StringBuilder(String.valueOf(key).length() + 1 + String.valueOf(userId).length())
                .append(key)
                .append(":")
                .append(userId)
                .toString();
    }

    
    private final String readPref(String key) 
    {
    	prefsLock.lock();
        try 
        {
            // Returns null when the key is absent.
            return prefs.getString(key, null);
        } finally 
        {
        	prefsLock.unlock();
        }
    }
    
    @RecentlyNullable
    public GoogleSignInAccount getDefaultAccount() 
    {
        // When no default id is stored this is null, and readAccount treats it as empty.
        return readAccount(readPref("defaultGoogleSignInAccount"));
    }
}
