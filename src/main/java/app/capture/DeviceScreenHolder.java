/*
 * Holds one recorded screen: identifier, title, class name, DeviceScreenType and the
 * caller-supplied tick are fixed at construction. backgroundScreen, replaceWithPrevious and manual
 * stay writable, and the two flags start false until a caller sets them.
 */
package app.capture;

import pro.userx.server.model.request.DeviceScreenType;

public final class DeviceScreenHolder {
    public final String identifier;
    public final String title;
    public final String className;
    public final DeviceScreenType type;
    /**
     * Not final: null after the five-argument constructor, set by the six-argument one, and
     * assignable later.
     */
    public DeviceScreenHolder backgroundScreen;
    public final long systemTick;
    public boolean replaceWithPrevious = false;
    public boolean manual = false;

    public DeviceScreenHolder(String identifier, String title, String className, DeviceScreenType type, long now) {
        this.identifier = identifier;
        this.title = title;
        this.className = className;
        this.type = type;
        this.systemTick = now;
    }

    /**
     * Same as the other constructor but also links the given holder as background; passing null
     * gives the same result as the first.
     */
    public DeviceScreenHolder(String identifier, String title, String className, DeviceScreenType type, DeviceScreenHolder screenHolder, long now) {
        this.identifier = identifier;
        this.title = title;
        this.className = className;
        this.type = type;
        this.backgroundScreen = screenHolder;
        this.systemTick = now;
    }

    /**
     * backgroundScreen is printed through its own toString, so a chain of background screens
     * appears nested in the output.
     */
    @Override
    public final String toString() {
        return "DeviceScreenHolder{" +
                "identifier='" +
                identifier +
                '\'' +
                ", title='" +
                title +
                '\'' +
                ", className='" +
                className +
                '\'' +
                ", type=" +
                type +
                ", backgroundScreen=" +
                backgroundScreen +
                ", systemTick=" +
                systemTick +
                ", replaceWithPrevious=" +
                replaceWithPrevious +
                ", manual=" +
                manual +
                '}';
    }
}
