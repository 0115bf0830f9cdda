package net.quaritor.mobicontrol.geofence;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * This class represents a device fence.
 */
public class Fence {

    static private final double DEGREE_PER_METER = 1e-5;
    static private final double COMPARISON_THRESHOLD = 1e-6;
    static private final int MILLISECONDS_PER_SECOND = 1000;

    static public final int IN = 0;
    static public final int OUT = 1;
    static public final int ENTER = 2;
    static public final int EXIT = 3;

    private final int id;
    private final List<Geolocation> vertices;
    private final GeofenceAgentStorage geofenceAgentStorage;
    private final List<GeofenceRule> boundRules;
    private final Logger logger;

    private boolean isLastDeviceLocationInFence;
    private long lastUpdateTime;

    public Fence(final int id, final GeofenceAgentStorage geofenceAgentStorage, final Logger logger) {
        this.id = id;
        this.geofenceAgentStorage = geofenceAgentStorage;
        this.logger = logger;
        this.vertices = new ArrayList<Geolocation>();
        this.boundRules = new ArrayList<GeofenceRule>();

        isLastDeviceLocationInFence = false;
        lastUpdateTime = 0;

        this.logger.debug("[Geofence][Fence] Id: %d AccuracyPadding: %d", id, geofenceAgentStorage.getAccuracyPadding());
    }

    public void initLocation(final Geolocation location) {
        isLastDeviceLocationInFence = location != null && isGeolocationInFence(location);
    }

    public int getId() {
        return id;
    }

    /**
     * add a vertex to the fence
     * 
     * @param geolocation
     *            vertex of the closed shape.
     */
    public void add(final Geolocation geolocation) {
        vertices.add(geolocation);
    }

    /**
     * add a vertex to the fence
     * 
     * @param latitudeDegree
     *            vertex latitude
     * @param longitudeDegree
     *            vertex longitude
     */
    public void add(final double latitudeDegree, final double longitudeDegree) {
        final Geolocation vertex = new Geolocation(latitudeDegree, longitudeDegree);
        vertices.add(vertex);
    }

    /**
     * number of vertices in the fence
     * 
     * @return vertices number
     */
    public int size() {
        return vertices.size();
    }

    /**
     * get the fence vertex for the specified index
     * 
     * @param index
     *            vertex index
     * @return the vertex at the index in the vertex list, this value should not be saved since the vertex could
     *         potentially be changed from outside the fence class.
     */
    public Geolocation get(int index) {
        return vertices.get(index);
    }

    /**
     * checks whether the geolocation is in the fence.
     * 
     * @param point
     *            location in latitude, longitude
     * @return is in fence
     */
    public boolean isGeolocationInFence(final Geolocation point) {
        boolean inFence = false;

        int nCount = 0;

        Geolocation currentVertex;
        Geolocation nextVertex;

        for (int i = 0; i < vertices.size(); i++) {
            currentVertex = vertices.get(i);

            if (i == vertices.size() - 1) {
                nextVertex = vertices.get(0);
            } else {
                nextVertex = vertices.get(i + 1);
            }

            if ((currentVertex.getLatitude() <= point.getLatitude() && point.getLatitude() <= nextVertex.getLatitude())
                    || (currentVertex.getLatitude() >= point.getLatitude() && point.getLatitude() >= nextVertex.getLatitude())) {
                // edge is horizontal
                if (isSameDoubleWithThresholdComparison(currentVertex.getLatitude(), nextVertex.getLatitude())) {
                    if (isSameDoubleWithThresholdComparison(point.getLatitude(), currentVertex.getLatitude())
                            && ((currentVertex.getLongitude() <= point.getLongitude() && point.getLongitude() <= nextVertex.getLongitude())
                            || (currentVertex.getLongitude() >= point.getLongitude() && point.getLongitude() >= nextVertex.getLongitude()))) {
                        // meet the special case point lays on the edge
                        return false;
                    }
                } else {
                    double crossLongitude = (point.getLatitude() - currentVertex.getLatitude()) * (nextVertex.getLongitude() - currentVertex.getLongitude())
                            / (nextVertex.getLatitude() - currentVertex.getLatitude()) + currentVertex.getLongitude();
                    if (crossLongitude < point.getLongitude()) {
                        continue;
                    } else if ((isSameDoubleWithThresholdComparison(currentVertex.getLongitude(), crossLongitude)
                            && isSameDoubleWithThresholdComparison(currentVertex.getLatitude(), point.getLatitude())
                            && (nextVertex.getLatitude() >= point.getLatitude()))
                            || (isSameDoubleWithThresholdComparison(nextVertex.getLongitude(), crossLongitude)
                            && isSameDoubleWithThresholdComparison(nextVertex.getLatitude(), point.getLatitude())
                            && (currentVertex.getLatitude() >= point.getLatitude()))) {
                        // meet the special case point lays on the edge
                        continue;
                    } else {
                        nCount++;
                    }
                }
            }
        }

        if (nCount % 2 != 0) {
            inFence = true;
        }
        return inFence;
    }

    public boolean testInFence(final Location location) {
        final boolean isLocationInFence = isGeolocationInFence(Geolocation.fromNative(location));
        return isLocationInFence || (isLastDeviceLocationInFence && hasEdgeCollision(location)) ;
    }

    public int checkDeviceLocationUpdate(final Location location) {
        final boolean isInFence = testInFence(location);

        int result;
        if (isLastDeviceLocationInFence) {
            if (isInFence) {
                result = IN;
            } else {
                result = EXIT;
                isLastDeviceLocationInFence = false;
            }
        } else {
            if (isInFence) {
                result = ENTER;
                isLastDeviceLocationInFence = true;
            } else {
                result = OUT;
            }
        }
        return result;
    }

    /**
     * check circle edge collision
     * 
     * @param point
     *            circle location and accuracy
     * @return collision result
     */
    public boolean hasEdgeCollision(final Location point) {

        double r = (point.getAccuracy() + geofenceAgentStorage.getAccuracyPadding()) * DEGREE_PER_METER;
        r *= r;

        for (int i = 0; i < vertices.size(); i++) {
            final Geolocation currentVertex = vertices.get(i);
            final Geolocation nextVertex = (i == vertices.size() - 1) ? vertices.get(0) : vertices.get(i + 1);

            double x1 = currentVertex.getLongitude() - point.getLongitude();
            double y1 = currentVertex.getLatitude() - point.getLatitude();
            double x2 = nextVertex.getLongitude() - point.getLongitude();
            double y2 = nextVertex.getLatitude() - point.getLatitude();

            double dx = x2 - x1;
            double dy = y2 - y1;

            if (dx != 0 || dy != 0) {
                double dr = dx * dx + dy * dy;
                double t = Math.max(0, Math.min(1, -(x1 * dx + y1 * dy) / dr));
                double cx = x1 + t * dx;
                double cy = y1 + t * dy;
                if ((r - (cx * cx + cy * cy)) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isSameDoubleWithThresholdComparison(final double first, final double second) {
        if (Math.abs(first - second) <= COMPARISON_THRESHOLD) {
            return true;
        } else {
            return false;
        }
    }

    public void addRule(final GeofenceRule fenceRule) {
        boundRules.add(fenceRule);
    }

    public List<GeofenceRule> getRules() {
        return boundRules;
    }

    public boolean isCooldownActive() {
        final long millSecondsSinceLastChange = System.currentTimeMillis() - lastUpdateTime;
        final int fenceCooldownTime = geofenceAgentStorage.getFenceCooldownTime();
        final boolean cooldownActive = (millSecondsSinceLastChange < (fenceCooldownTime * MILLISECONDS_PER_SECOND));

        logger.debug("[Geofence][Fence] Number of seconds since last state change: %d, cooldown is %d, therefore cooldown is active: %b",
                millSecondsSinceLastChange / MILLISECONDS_PER_SECOND, fenceCooldownTime, cooldownActive);

        return cooldownActive;
    }

    public void updateLastChangeTimer() {
        lastUpdateTime = System.currentTimeMillis();
    }

    public long getLastUpdateTime() {
        return (System.currentTimeMillis() - lastUpdateTime) / MILLISECONDS_PER_SECOND;
    }
}
