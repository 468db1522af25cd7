package device.identifiers

import android.os.IBinder
import android.os.IInterface

import com.yandex.metrica.identifiers.impl.c_2

// Returns the local service interface if the binder has one, else a proxy over the binder.
object AdvIdServiceFactory : Function1<IBinder, Any> {
    public override operator fun invoke(binder: IBinder): Any  {
        // queryLocalInterface returns non-null only when this descriptor matches the binder's.
        val service: IInterface? = binder.queryLocalInterface("com.yandex.android.advid.service.YandexAdvIdInterface")
        // A local object of another type is also wrapped in a proxy rather than returned.
        if (service != null && service is c_2) {
            return service
        } else {
            return AdvIdServiceProxy(binder)
        }
    }
}
