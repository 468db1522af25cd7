package device.identifiers

import android.os.IBinder
import android.os.IInterface

// Returns the local service interface if the binder has one, else a proxy over the binder.
object OpenDeviceServiceFactory : Function1<IBinder, Any> {
    public override operator fun invoke(binder: IBinder): Any  {
        val service: IInterface? = binder.queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService")
        // A local object of another type is also wrapped in a proxy rather than returned.
        if (service != null && service is OpenDeviceService) {
            return service
        } else {
            return OpenDeviceServiceProxy(binder)
        }
    }
}
