package com.garravel.android.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.UUID;

/**
 * Stand-in for the mail client's MDM agent service (its com.garravel.android.aidl.MDMAgentService),
 * the service side of {@link IMDMAgentService}: it registers a device-management client by calling
 * that client's {@link IMDMClientService} back, and runs the client's XML commands on the one
 * Exchange configuration it keeps (configure, setpolicies, getpolicies, wipe).
 */
public class MDMAgentService extends IMDMAgentService.Stub {
    private static final long ANSWER_DELAY = 200;

    private final Context context;
    private final String deviceId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
    private String configuration;
    private String policies = "";

    /**
     * @param context the context the client is bound from, as the mail client binds it.
     */
    public MDMAgentService(final Context context) {
        this.context = context;
    }

    /**
     * A request of the client is accepted and answered by a request of ours, sent to the client's
     * service once it is bound.
     */
    @Override
    public ServiceResponse doRegister(final RegisterRequest request) {
        if (request.isResponse == 0) {
            final RegisterRequest answer = new RegisterRequest();
            answer.agentPackageName = request.agentPackageName;
            answer.agentServiceClassName = request.agentServiceClassName;
            answer.clientPackageName = request.clientPackageName;
            answer.clientServiceClassName = request.clientServiceClassName;
            answer.clientName = request.clientName;
            answer.isResponse = 1;
            context.bindService(new Intent().setClassName(request.clientPackageName, request.clientServiceClassName), new ServiceConnection() {
                @Override
                public void onServiceConnected(final ComponentName name, final IBinder service) {
                    context.unbindService(this);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            answer(IMDMClientService.Stub.asInterface(service), answer);
                        }
                    }).start();
                }

                @Override
                public void onServiceDisconnected(final ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
        }
        return new ServiceResponse(0, "Registration accepted");
    }

    /**
     * Answers from the mail client's own thread, a moment after the request, as its process does.
     */
    private static void answer(final IMDMClientService client, final RegisterRequest answer) {
        try {
            Thread.sleep(ANSWER_DELAY);
            client.doRegister(answer);
        } catch (final InterruptedException | RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized ServiceResponse doCommand(final String command) {
        final ServiceResponse response;
        if (command.contains("type='getpolicies'")) {
            response = new ServiceResponse(0, "<Configuration deviceid='" + deviceId + "' "
                    + (configuration == null ? "" : configuration) + "><Policies>" + policies + "</Policies></Configuration>");
        } else if (command.contains("type='configure'")) {
            configuration = between(command, "<Configure ", ">");
            policies = between(command, "<Policies>", "</Policies>");
            response = new ServiceResponse(0, "Configured");
        } else if (command.contains("type='setpolicies'")) {
            policies = between(command, "<Policies>", "</Policies>");
            response = new ServiceResponse(0, "Policies set");
        } else if (command.contains("type='wipe'")) {
            configuration = null;
            policies = "";
            response = new ServiceResponse(0, "Wiped");
        } else {
            response = new ServiceResponse(1, "Unknown command");
        }
        return response;
    }

    /**
     * The attributes of the account configured last, as the configure command gave them; null when
     * none is.
     */
    public synchronized String getConfiguration() {
        return configuration;
    }

    public synchronized String getPolicies() {
        return policies;
    }

    private static String between(final String text, final String start, final String end) {
        final int from = text.indexOf(start);
        if (from < 0) {
            return "";
        }
        final int to = text.indexOf(end, from + start.length());
        return to < 0 ? "" : text.substring(from + start.length(), to);
    }
}
