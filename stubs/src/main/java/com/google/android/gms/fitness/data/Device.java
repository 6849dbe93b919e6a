// Stand-in for Google Fit's Device (Play services can't run here): the device a stream comes from.
package com.google.android.gms.fitness.data;

public final class Device {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_WATCH = 3;

    private final String manufacturer;
    private final String model;
    private final String uid;
    private final int type;

    public Device(String manufacturer, String model, String uid, int type) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.uid = uid;
        this.type = type;
    }

    public String getModel() {
        return model;
    }

    public int getType() {
        return type;
    }

    /**
     * The device part of a stream identifier: manufacturer:model:uid.
     */
    @Override
    public String toString() {
        return manufacturer + ":" + model + ":" + uid;
    }
}
