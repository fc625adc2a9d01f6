/*
 * Tests the @Permission around-advice of PermissionAspect against a Robolectric activity.
 * CameraScreen.shoot does by hand what weaving does. It passes the advice a ShootClosure, whose
 * run stands in for the method body, together with the method's own Permission annotation. When
 * the permission is not held, the advice asks for it through a fragment tagged with the request
 * code. answer() delivers the user's choice to that fragment. The counters on the screen show
 * which path ran: the body, the @PermissionDenied method, or the @PermissionCancel method.
 */
package com.garralin.cloudquery_cqhxjs.permission.aspect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionDenied;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The @Permission advice as the woven methods call it (SplashActivity, LoginActivity, MapMgr ...): the body
 * runs once the permission is held; a refusal calls the target's @PermissionDenied or @PermissionCancel method.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionAspectTest {

    /** A screen with a woven @Permission method, written the way the app's screens are. */
    public static class CameraScreen extends Activity {
        /**
         * Each counter is raised by exactly one path, either the closure or one of the three
         * callbacks, so the assertions can tell the paths apart.
         */
        int shots;
        int denied;
        int cancelled;
        int otherCancelled;

        @Permission(value = {Manifest.permission.CAMERA}, requestCode = 122)
        void shoot() throws NoSuchMethodException {
            // The screen is passed as both this and target, so the advice can look on it for the
            // annotated refusal callbacks.
            JoinPoint joinPoint = Factory.makeJP(null, this, this);
            // The state array puts the screen first, since ShootClosure.run casts state[0]. The
            // annotation is read by reflection, so the advice gets the real CAMERA value and
            // request code 122.
            PermissionAspect.aspectOf().aProceedingJoinPoint(new ShootClosure(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648),
                    CameraScreen.class.getDeclaredMethod("shoot").getAnnotation(Permission.class));
        }

        @PermissionDenied
        void onDenied() {
            denied++;
        }

        @PermissionCancel(rquestCode = 122)
        void onCancel() {
            cancelled++;
        }

        /**
         * This cancel method has request code 12, not 122, so the last test can show that only the
         * matching code is called.
         */
        @PermissionCancel(rquestCode = 12)
        void onOtherCancel() {
            otherCancelled++;
        }
    }

    /**
     * Proceeding through the advice calls run, which counts one shot on the screen held in
     * state[0].
     */
    static class ShootClosure extends AroundClosure {
        ShootClosure(Object[] state) {
            super(state);
        }

        @Override
        public Object run(Object[] args) {
            ((CameraScreen) state[0]).shots++;
            return null;
        }
    }

    private CameraScreen screen() {
        return Robolectric.buildActivity(CameraScreen.class).setup().get();
    }

    /** The user answers the system's permission dialog. */
    private void answer(CameraScreen s, int result) {
        // The first idle lets the advice's fragment transaction commit, so findFragmentByTag can
        // find the fragment under its tag plus 122.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = s.getFragmentManager().findFragmentByTag("permission_aspect_fragment122");
        f.onRequestPermissionsResult(122, new String[] {Manifest.permission.CAMERA}, new int[] {result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void aHeldPermissionRunsTheBodyAtOnce() throws Exception {
        // With the permission granted up front, the advice proceeds within shoot itself, and no
        // dialog needs answering.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraScreen s = screen();
        s.shoot();
        assertEquals(1, s.shots);
    }

    @Test
    public void grantingInTheDialogRunsTheBody() throws Exception {
        CameraScreen s = screen();
        s.shoot();
        // Without the permission, the body waits for the dialog answer.
        assertEquals(0, s.shots);
        answer(s, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, s.shots);
    }

    @Test
    public void refusingWithDontAskAgainCallsTheDeniedMethod() throws Exception {
        CameraScreen s = screen();
        s.shoot();
        // No rationale flag is set here, so the denial takes the don't-ask-again path to the
        // @PermissionDenied method.
        answer(s, PackageManager.PERMISSION_DENIED);
        assertEquals(0, s.shots);
        assertEquals(1, s.denied);
        assertEquals(0, s.cancelled);
    }

    @Test
    public void refusingOnceCallsTheCancelMethodOfThatRequestCode() throws Exception {
        // With the rationale flag set, a denial counts as a cancel. It is routed to the cancel
        // method whose rquestCode equals the request's 122, and the one with code 12 is skipped.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        CameraScreen s = screen();
        s.shoot();
        answer(s, PackageManager.PERMISSION_DENIED);
        assertEquals(0, s.shots);
        assertEquals(0, s.denied);
        assertEquals(1, s.cancelled);
        assertEquals(0, s.otherCancelled);
    }
}
