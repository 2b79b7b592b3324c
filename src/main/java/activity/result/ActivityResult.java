/*
 * Holds an activity's integer result code with an optional Intent and lets the pair travel through
 * a Parcel. writeToParcel and the Parcel constructor share one layout: the code, a 0/1 flag, then
 * the Intent only when the flag is 1. toString names the code through the nested helper.
 */
package activity.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class ActivityResult implements Parcelable {
   public static final ActivityResult.Companion Companion = new ActivityResult.Companion();
   private final Intent data;
   private final int resultCode;
   /**
    * Rebuilds instances through the Parcel constructor, which reads fields in the order
    * writeToParcel wrote them.
    */
   public static final Creator<ActivityResult> CREATOR = new Creator() {
      public ActivityResult createFromParcel(Parcel parcel) {
         return new ActivityResult(parcel);
      }

      public ActivityResult[] newArray(int size) {
         return new ActivityResult[size];
      }
   };

   public ActivityResult(int resultCode, Intent data) {
      this.resultCode = resultCode;
      this.data = data;
   }

   public ActivityResult(Parcel parcel) {
      // Java evaluates arguments left to right, so the code is read before the flag; a flag of 0
      // yields a null Intent and nothing more is read.
      this(parcel.readInt(), parcel.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(parcel));
   }

   public final Intent getData() {
      return this.data;
   }

   public final int getResultCode() {
      return this.resultCode;
   }

   public int describeContents() {
      return 0;
   }

   public String toString() {
      return "ActivityResult{resultCode=" + ActivityResult.Companion.resultCodeToString(this.resultCode) + ", data=" + this.data + '}';
   }

   public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(this.resultCode);
      // Flag telling the reader whether an Intent follows
      dest.writeInt(this.data == null ? 0 : 1);
      if (this.data != null) {
         this.data.writeToParcel(dest, flags);
      }

   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Maps Activity.RESULT_OK (-1) and RESULT_CANCELED (0) to their names; any other code, such
       * as 5, becomes its decimal text "5".
       */
      public final String resultCodeToString(int resultCode) {
         String name;
         switch(resultCode) {
         case Activity.RESULT_OK:
            name = "RESULT_OK";
            break;
         case Activity.RESULT_CANCELED:
            name = "RESULT_CANCELED";
            break;
         default:
            name = String.valueOf(resultCode);
         }

         return name;
      }
   }
}
