// Stand-in for net.neoforged.neoforge.client.event.ViewportEvent, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted while the view is set up for a frame. */
public abstract class ViewportEvent extends Event {

    /** The camera angles (degrees) for this frame; listeners may change them. */
    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw;
        private float pitch;
        private float roll;

        public ComputeCameraAngles(float yaw, float pitch, float roll) {
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getYaw() { return yaw; }

        public void setYaw(float yaw) { this.yaw = yaw; }

        public float getPitch() { return pitch; }

        public void setPitch(float pitch) { this.pitch = pitch; }

        public float getRoll() { return roll; }

        public void setRoll(float roll) { this.roll = roll; }
    }
}
