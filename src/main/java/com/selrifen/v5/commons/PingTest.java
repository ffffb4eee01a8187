/*
 * Measures how reachable a server is and how fast it answers, on a background thread, and packages
 * the figures as JSON together with stored client and role details. pingAsync queues work on one
 * shared single-thread executor, so requests run one after another and the callback fires on that
 * worker thread, not on the caller's. ping either times TCP connects, when the server string
 * carries a port, or runs the system ping command once per attempt. It then derives average
 * latency, jitter and loss percentage. PingResult's constructor pulls preference sources and login
 * data from the Context, and toJson reads them when serializing.
 */
package com.selrifen.v5.commons;

import android.content.Context;
import android.os.Build;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.model.GMOUserLoginResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PingTest {
    /**
     * One worker thread is shared by every call, so a slow run delays every request queued behind
     * it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Holds one measurement plus the preference sources needed to describe the client; the public
     * metric fields can change after construction, and toJson reads whatever they hold at that
     * moment.
     */
    public static class PingResult {
        public String server;
        public double latency;
        public Double jitter;
        public double packetLoss;
        public int successfulAttempts;
        public int totalAttempts;

        private final EncryptedPreferences encryptedPreferences;
        private final GMOUserLoginResult result;
        private final GamotaPreferencesHelper preferenceHelper;
        private final String gameId;

        public PingResult(Context context, String server, double latency, Double jitter, double packetLoss,
                          int successfulAttempts, int totalAttempts) {
            this.server = server;
            this.latency = latency;
            // A null jitter, meaning fewer than two latency samples, is stored as 0.0, so the JSON
            // always carries a number.
            this.jitter = jitter != null ? jitter : 0.0;
            this.packetLoss = packetLoss;
            this.successfulAttempts = successfulAttempts;
            this.totalAttempts = totalAttempts;

            EncryptedPreferences encryptedPreferencesTemp = null;
            GMOUserLoginResult resultTemp = null;
            GamotaPreferencesHelper prefsHelperTemp = null;
            String gameIdTemp = "unknown";
            // The steps run in order and the first failure skips the rest: if building the
            // encrypted preferences throws, all three sources stay null and the game id stays
            // "unknown"; if only the manifest lookup throws, the earlier fields keep their values.
            try {
                encryptedPreferencesTemp =
                        new EncryptedPreferences.Builder(context).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();
                prefsHelperTemp = GamotaPreferencesHelper.getInstance().init(context);
                resultTemp = Util.createLoginResult(context, encryptedPreferencesTemp);
                gameIdTemp = Util.getGameIdFromManifest(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.encryptedPreferences = encryptedPreferencesTemp;
            this.result = resultTemp;
            this.preferenceHelper = prefsHelperTemp;
            this.gameId = gameIdTemp;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("server", server);
                // The timestamp is taken when toJson runs, not when the ping finished, so each
                // call to toString yields a new value.
                json.put("timestamp", System.currentTimeMillis());
                json.put("latency", latency);
                json.put("jitter", jitter);
                json.put("packet_loss", packetLoss);
                // A single success marks the whole run as success; e.g. 1 of 5 attempts gives
                // status success with packet_loss 80.0.
                json.put("status", successfulAttempts > 0 ? "success" : "failed");
                json.put("attempts", totalAttempts);
                json.put("successful_attempts", successfulAttempts);

                JSONObject clientInfo = new JSONObject();
                // Failures while filling client_info are caught here, so the metric fields already
                // written still go out and client_info holds whatever keys were added before the
                // error.
                try {
                    if (preferenceHelper != null) {
                        clientInfo.put("ip", preferenceHelper.getIpFromService());
                        clientInfo.put("country", preferenceHelper.getCountryFromService());
                        clientInfo.put("country_code", preferenceHelper.getCountryCodeFromService());
                    }

                    clientInfo.put("game_id", gameId);

                    // User id and name are added only when the stored isLogin flag is true; if the
                    // login result is null, both are reported as "unknown".
                    if (encryptedPreferences != null && encryptedPreferences.getBoolean("isLogin", false)) {
                        clientInfo.put("gamota_user_id", result != null ? result.getUserId() : "unknown");
                        clientInfo.put("username", result != null ? result.getUserName() : "unknown");
                    }

                    // Role details are added only when both roleId and roleName differ from the
                    // default "00000"; serverName and serverId are not checked and can still come
                    // out as "00000".
                    if (encryptedPreferences != null
                            && !encryptedPreferences.getString("roleId", "00000").equals("00000")
                            && !encryptedPreferences.getString("roleName", "00000").equals("00000")) {
                        clientInfo.put("role_id", encryptedPreferences.getString("roleId", "00000"));
                        clientInfo.put("role_name", encryptedPreferences.getString("roleName", "00000"));
                        clientInfo.put("server_name", encryptedPreferences.getString("serverName", "00000"));
                        clientInfo.put("server_id", encryptedPreferences.getString("serverId", "00000"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                json.put("client_info", clientInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public String toString() {
            return toJson().toString();
        }
    }

    public interface PingCallback {
        void onPingResult(PingResult result);
    }

    public static void pingAsync(Context context, String server, int attempts, PingCallback callback) {
        // The callback runs on the executor thread, so any UI work inside it has to be posted to
        // the main thread by the caller.
        executor.execute(() -> {
            PingResult result = ping(context, server, attempts);
            callback.onPingResult(result);
        });
    }

    private static PingResult ping(Context context, String server, int attempts) {
        String host = server;
        int port = -1;
        List<Long> latencies = new ArrayList<>();
        double packetLoss;
        int successfulAttempts = 0;

        // For "host:443" the port is 443. Without a colon, with more than one (an IPv6 address),
        // or with a port that is empty or does not parse, port stays -1 and the ping command is used.
        if (server.contains(":") && server.indexOf(':') == server.lastIndexOf(':')) {
            String[] parts = server.split(":", -1);
            host = parts[0];
            try {
                port = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // An attempt counts as successful when it produced at least one latency sample; socket
        // failures are caught per attempt, while any other exception ends the loop early and the
        // remaining attempts count as lost.
        for (int i = 0; i < attempts; i++) {
            try {
                boolean reachable = false;
                // startTime is taken before the InetSocketAddress is built, so in the socket path
                // the measured time includes host name resolution as well as the TCP handshake.
                long startTime = System.currentTimeMillis();

                // A parsed port of 0 or below also lands in the ping branch, with host already
                // stripped of the port part.
                if (port > 0) {
                    try (Socket socket = new Socket()) {
                        // A connect that takes over 1000 ms throws and the attempt counts as lost;
                        // only successful connects add a sample.
                        socket.connect(new InetSocketAddress(host, port), 1000);
                        reachable = true;
                        long latency = System.currentTimeMillis() - startTime;
                        latencies.add(latency);
                    } catch (Exception e) {
                        // Connection failed
                    }
                } else {
                    // Each attempt starts one ping process sending a single echo request; if the
                    // executable cannot be started, the exception reaches the outer catch and
                    // stops all further attempts.
                    Process process = new ProcessBuilder("ping", "-c", "1", host).start();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            if (line.contains("time=")) {
                                // Takes the text after "time=" up to the first space; e.g.
                                // "time=12.7 ms" parses as 12.7 and is stored rounded to 13. Text
                                // that does not parse throws and ends the loop.
                                double latency = Double.parseDouble(line.split("time=")[1].split(" ")[0]);
                                reachable = true;
                                long latencyRounded = Math.round(latency);
                                latencies.add(latencyRounded);
                            }
                        }
                        // All output is read before waitFor, so the process cannot block on a full
                        // output pipe; destroy in finally ends the process even when parsing
                        // throws.
                        process.waitFor();
                    } finally {
                        process.destroy();
                    }
                }

                if (reachable) {
                    successfulAttempts++;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

        double avgLatency = 0.0;
        try {
            // The stream average needs API level 24 (Android N); below that, or with no samples,
            // the average stays 0.0, so a run where every attempt was lost reports latency 0.0.
            if (!latencies.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                avgLatency = latencies.stream().mapToLong(Long::longValue).average().orElse(-1.0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Double jitter = null;
        // Jitter is the mean absolute difference between consecutive samples; e.g. samples 10, 14,
        // 12 give (4 + 2) / 2 = 3.0.
        if (latencies.size() > 1) {
            double totalJitter = 0;
            for (int i = 0; i < latencies.size() - 1; i++) {
                totalJitter += Math.abs(latencies.get(i + 1) - latencies.get(i));
            }
            jitter = totalJitter / (latencies.size() - 1);
        }

        // Loss is measured against the requested attempt count; e.g. 3 of 4 successful gives 25.0,
        // and with attempts 0 the division is 0.0 / 0, which yields NaN.
        packetLoss = ((double) (attempts - successfulAttempts) / attempts) * 100;

        // The server string is reported as passed in, port included, not the stripped host.
        return new PingResult(context, server, avgLatency, jitter, packetLoss, successfulAttempts, attempts);
    }
}
