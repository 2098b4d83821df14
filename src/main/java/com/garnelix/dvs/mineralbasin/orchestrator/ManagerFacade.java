/*
 * Central registry of storage managers. It is a lazily created singleton: setters receive
 * implementations of the nested interfaces, and getters hand them to the rest of the program.
 * Every field stays null until its setter runs, so setup must call each setter that a caller or
 * cleanup relies on. The interfaces define string-keyed CRUD in Manager, with camera, recipient
 * and site extensions. Separate contracts cover LocaldirectManager, logging and snapshots.
 */
package com.garnelix.dvs.mineralbasin.orchestrator;

import com.garnelix.dvs.mineralbasin.entities.AlertInfo;
import com.garnelix.dvs.mineralbasin.entities.Camera;
import com.garnelix.dvs.mineralbasin.entities.CameraStatus;
import com.garnelix.dvs.mineralbasin.entities.ClientMessage;
import com.garnelix.dvs.mineralbasin.entities.Recipient;
import com.garnelix.dvs.mineralbasin.entities.Schedule;
import com.garnelix.dvs.mineralbasin.entities.Site;

import java.util.Collection;
import java.util.List;

public class ManagerFacade {

    private SiteManager siteManager;
    private CameraManager cameraManager;
    private RecipientManager recipientManager;
    private Manager<Schedule> scheduleManager;
    private Manager<ClientMessage> clientMessagesManager;
    private LocaldirectManager localdirectManager;
    private LoggingManager loggingManager;
    private SnapshotManager snapshotManager;

    public static final ManagerFacade getInstance() {

        return ManagerFacadeHolder.instance;
    }

    /**
     * The JVM initialises this holder class on the first getInstance call, so the instance is
     * created once, on demand, without explicit locking.
     */
    private static final class ManagerFacadeHolder {

        public static final ManagerFacade instance = new ManagerFacade();
    }
    
    public void setSiteManager(SiteManager manager) {
    	this.siteManager = manager;
    }
    
    public void setCameraManager(CameraManager manager) {
    	this.cameraManager = manager;
    }

    public SiteManager getSiteManager() {
        return this.siteManager;
    }

    public CameraManager getCameraManager() {
        return this.cameraManager;
    }
    
    public RecipientManager getRecipientManager() {
    	return recipientManager;
    }
    
    public void setRecipientManager(RecipientManager manager) {
    	this.recipientManager = manager;
    }

    public Manager<Schedule> getScheduleManager() {

        return scheduleManager;
    }

    public void setScheduleManager(Manager<Schedule> manager) {

        this.scheduleManager = manager;
    }

    public Manager<ClientMessage> getClientMessagesManager() {
		return clientMessagesManager;
	}

	public void setClientMessagesManager(Manager<ClientMessage> clientMessagesManager) {
		this.clientMessagesManager = clientMessagesManager;
	}

	public LocaldirectManager getLocaldirectManager() {
		return localdirectManager;
	}

	public void setLocaldirectManager(LocaldirectManager localdirectManager) {
		this.localdirectManager = localdirectManager;
	}

	public LoggingManager getLoggingManager() {
		return loggingManager;
	}

	public void setLoggingManager(LoggingManager loggingManager) {
		this.loggingManager = loggingManager;
	}

	public SnapshotManager getSnapshotManager() {
		return snapshotManager;
	}

	public void setSnapshotManager(SnapshotManager snapshotManager) {
		this.snapshotManager = snapshotManager;
	}
	
	/**
	 * Clears six managers in this order and leaves loggingManager and clientMessagesManager alone.
	 * If any of the six was never set, this throws NullPointerException partway, after the earlier
	 * managers have already been cleared.
	 */
	public void cleanup() {
		scheduleManager.deleteAll();
		recipientManager.deleteAll();
		siteManager.deleteAll();
		cameraManager.deleteAll();
		localdirectManager.reset();
		snapshotManager.deleteAll();
	}

	/**
	 * Generic store keyed by string id. The meaning of the int returned by update and by the
	 * collection delete overloads in subinterfaces is left to each implementation.
	 */
	public interface Manager<E> {

        public Collection<String> getAllIds();

        public List<E> getAll();

        public E read(String id);

        public int update(E item);

        public void delete(String id);

        public void deleteAll();

    }

    /**
     * Besides the inherited update(Camera), this adds update(AlertInfo) and update(String,
     * String); Java chooses the overload from the argument types.
     */
    public interface CameraManager extends Manager<Camera> {

        int updateCameras(Collection<Camera> cameras);

        /**
         * Verifies is return Cameras for current loaded site.
         * 
         * @param siteId Site Id to verify.
         * @return True is site is current loaded, false otherwise.
         */
        boolean belongsToCurrentSite(String siteId);

        List<Camera> get(String siteId);

        int getCount();

        int getCountBySite(String siteId, boolean isOnline);

        int updateStatuses(Collection<CameraStatus> statuses);

        void updateAllScheduleIds(String scheduleId);

        boolean exists(String mac);

        int delete(Collection<String> macs);

        String getLocalIp(String mac);

        int update(AlertInfo alertInfo);

        int updateAlertInfos(Collection<AlertInfo> alertsCamerasInfo);

        List<String> getIds(String siteId);

        String getDefaultSiteId();

        /**
         * Both parameters are Strings, local IP first and then MAC, so swapped arguments still
         * compile.
         */
        int update(String localIp, String mac);
    }

    public interface RecipientManager extends Manager<Recipient> {
    	public int updateRecipients(Collection<Recipient> recipients);

        int delete(Collection<String> ids);
    }

    public interface SiteManager extends Manager<Site> {

        int updateSites(Collection<Site> sites);
        
        int delete(Collection<String> ids);
    }
    
    /**
     * Per-site state keyed by site id; cleanup calls reset here rather than a deleteAll.
     */
    public interface LocaldirectManager {
    	
    	boolean isSecurityVerified(String siteId);
    	
    	int update(String siteId, boolean status);
    	
    	boolean isLocaldirectAvailable(String siteId);
    	
    	int getCount();
    	
    	int getCount(boolean status);
    	
    	void reset();
    }
    
    public interface LoggingManager {
    	void d(String tag, String message);
    	
    	void e(String tag, String message);

    	void i(String tag, String message);
    	
    	void v(String tag, String message);

    	void w(String tag, String message);
    	
    	void e(String tag, String message, Throwable throwable);
    }
    
    /**
     * Keyed by camera MAC. update stores data and a status code together, and they are read back
     * separately through getSnapshot and getStatus.
     */
    public interface SnapshotManager {
    	void update(String mac, String data, int status);
    	
    	Object getSnapshot(String mac);
    	
    	int getStatus(String mac);
    	
    	void deleteAll();
    }
}
