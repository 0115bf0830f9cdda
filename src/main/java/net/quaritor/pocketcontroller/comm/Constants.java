package net.quaritor.pocketcontroller.comm;

public interface Constants {
	 String NA_STRING = "n/a";
	 
	 String MULTICAST_ADDRESS = "239.5.5.5";
	 int DISCOVERY_PORT = 5496;
	 
	 int REMOTE_CONTROL_PORT = 5493;
	 
	 String BT_REMOTE_CONTROL_SERVICE_RECORD = "soti.pcpro.bt";
	 String BT_REMOTE_CONTROL_SERVICE_UUID = "8a2127e8-a823-f93e-e465-a1c5e7712d3c";
	 
	 String BT_DISCOVERY_SERVICE_RECORD = "soti.pcpro.discovery";
	 String BT_DISCOVERY_SERVICE_UUID = "42904a5c-f3af-4f83-945f-38858025a5d2";
}
