/*
 * Maps a numeric group choice to a fixed set of Android runtime permissions, asks the system for
 * any that are not yet granted, and afterwards inspects the grant results. requestPermissions
 * sends its request under code 3892, 3893 or 3894, and the system answers asynchronously with that
 * same code. checkGrantResults acts only on those three codes, so the codes in both methods must
 * stay in step.
 */
package app.support;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import gmin.app.reservations.ts.free.R;

abstract public class PermissionUtils
{
   /**
    * Used for group 0 and for any unknown group value; these are install-time permissions, so
    * checkSelfPermission normally reports them granted when they are declared in the manifest.
    */
   static final String[] basePermissions = {  android.Manifest.permission.INTERNET,
                                              android.Manifest.permission.ACCESS_NETWORK_STATE,
                                              android.Manifest.permission.ACCESS_WIFI_STATE,
                                              android.Manifest.permission.VIBRATE,
                                              android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
                                              android.Manifest.permission.WAKE_LOCK };

   static final String[] contactPermissions = { android.Manifest.permission.READ_CONTACTS,
                                                android.Manifest.permission.WRITE_CONTACTS };
   static final String[] contactCallPermissions = { android.Manifest.permission.READ_CONTACTS,
                                                    android.Manifest.permission.CALL_PHONE };
   static final String[] locationPermissions = { android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                                 android.Manifest.permission.ACCESS_FINE_LOCATION };

   static final String[] bluetoothPermissions = { android.Manifest.permission.BLUETOOTH,
                                                  android.Manifest.permission.BLUETOOTH_ADMIN,
                                                  android.Manifest.permission.ACCESS_FINE_LOCATION };

   /**
    * Used for group 4 from API 31 on, where Bluetooth access is split into scan, advertise and
    * connect; below 31 bluetoothPermissions is used instead.
    */
   static final String[] bluetoothScanPermissions = { android.Manifest.permission.BLUETOOTH_SCAN,
                                                      android.Manifest.permission.BLUETOOTH_ADVERTISE,
                                                      android.Manifest.permission.BLUETOOTH_CONNECT };

   static final String[] cameraPermissions = {
      android.Manifest.permission.CAMERA };

   static final String[] notificationPermissions = { android.Manifest.permission.POST_NOTIFICATIONS };

   /**
    * Returns 1 when any result for one of the three request codes is not PERMISSION_GRANTED,
    * otherwise 0; other request codes and empty arrays give 0. A denial also shows the
    * permission-required message, and an exception while showing it is ignored so the result is
    * still returned.
    */
   public static int checkGrantResults(  Activity aty, Handler hdl,
                                           int requestCode,
                                           String permissions[],
                                           int[] grantResults )
   {
      int retval = 0;
      String message;

      // only the request codes used by requestPermissions are handled
      if( ( requestCode == 3892 )
         || ( requestCode == 3893 )
         || ( requestCode == 3894 ) )
      {
         for( int i = 0; i < permissions.length; i++ )
         {
            if( grantResults[i] != PackageManager.PERMISSION_GRANTED )
            {
               retval = 1;
            }
         }

         if( retval == 1 )
         {
            try
            {
               message = aty.getString( R.string.text_PermissionRequired );
               ThemeUtils.showTimedMessage( aty, message );
            }
            catch( Exception ex ) {}
         }
      }
      return retval;
   }

   /**
    * Returns true when at least one permission of the chosen group is missing, and in that case
    * requests the whole group, already granted entries included; false means nothing was missing
    * and no request was sent.
    */
   public static boolean requestPermissions( Activity aty, Handler hdl, int doAskBaseFirst )
   {
      boolean retval = false;
      String[] permissions = null;
      boolean permissionNeeded = false;
      int retryRequestCode = 3892;
      boolean retryRequired = false;

      switch( doAskBaseFirst )
      {
         case( 0 ) :  permissions = basePermissions;
                     break;
         case( 1 ) : permissions = contactPermissions;
                     break;
         case( 2 ) : permissions = locationPermissions;
                     break;
         case( 3 ) : permissions = cameraPermissions;
                     break;
         case( 4 ) : if( Build.VERSION.SDK_INT < 31 )
                        permissions = bluetoothPermissions;
                     else
                        permissions = bluetoothScanPermissions;
                     break;
         // Groups 5 and 6 get their own request codes so their results can be told apart; every
         // other group shares 3892.
         case( 5 ) : permissions = contactCallPermissions;
                     retryRequestCode = 3893;
                     break;

         case( 6 ) : permissions = notificationPermissions;
                     retryRequestCode = 3894;
                     break;

         default : permissions = basePermissions;
                     break;

      }

      for( int i = 0; i < permissions.length; i++ )
      {
         // Storage permissions are left out of the check even if a group lists them.
         if( ( !permissions[i].equals( android.Manifest.permission.READ_EXTERNAL_STORAGE ) )
            && ( !permissions[i].equals( android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) )
         {
            if (ContextCompat.checkSelfPermission(aty, permissions[i]) != PackageManager.PERMISSION_GRANTED)
            {
               permissionNeeded = true;
               // The rationale flag is only set for a permission that is also missing, so the
               // request below goes out exactly when permissionNeeded is true.
               if( ActivityCompat.shouldShowRequestPermissionRationale(aty, permissions[i]) )
               {
                  retryRequired = true;
               }
            }
         }
      }

      if( ( retryRequired == true ) || ( permissionNeeded == true ) )
      {
         ActivityCompat.requestPermissions( aty, permissions, retryRequestCode );
      }

      retval = permissionNeeded;

      return retval;
   }
}
