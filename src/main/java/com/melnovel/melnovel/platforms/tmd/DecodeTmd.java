/*
 * Turns one raw BLE frame from a measuring device into a map of string fields, sets the inherited
 * cmdType to say what kind of frame it was, and usually hands the map to the caller's
 * DecodeInterface. One-byte frames from Y921/YC01 models are bare status codes. Other frames carry
 * the frame type at byte 3, a check code at byte 4 and the payload from byte 5 on. Four generic
 * types are handled first, and the rest dispatch on the check kind and then on the type. History
 * records are rebuilt into a frame and decoded again, and two history paths publish through the
 * Notify singleton instead of the callback.
 */
package com.melnovel.melnovel.platforms.tmd;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.LocalCheckEnum;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.models.ErrorObj;
import com.melnovel.melnovel.core.models.HistoryOverview;
import com.melnovel.melnovel.core.models.KV;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.platforms.ky.CheckHelper;
import com.melnovel.melnovel.platforms.mz.DecodeMz;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import melnovel.DeviceCommand;

/**
 * Each instance decodes the frame held in the inherited bytes field for the inherited device.
 * decode reads fixed byte offsets, and the branch chosen decides how many bytes must be present.
 */
public class DecodeTmd extends DeviceCommand {

    /**
     * Pd frames are handed to this decoder. It is a field, so the same DecodeMz instance receives
     * every Pd frame that goes through this DecodeTmd.
     */
    public final DecodeMz mzDecoder = new DecodeMz(true);

    /**
     * Stores the frame and its source device, which decode, headByte and payloadBytes all read.
     */
    public DecodeTmd(Device device, byte[] bytes) {
        this.bytes = bytes;
        this.device = device;
    }

    /**
     * Leaves bytes and device unset, so both must be assigned before decode, headByte or
     * payloadBytes is called.
     */
    public DecodeTmd() {
    }

    @Override
    public final void decode(DecodeInterface decodeInterface) {
        // A single-byte frame from these models is a Cgm status code rather than a framed packet.
        // For example, state 4 becomes an error and state 2 becomes a message; the range 3 to 6
        // selects error.
        if ((device.getModel().startsWith("Y921") || device.getModel().startsWith("YC01")) && bytes.length == 1) {
            byte state = this.bytes[0];
            Map data = new HashMap<>();
            cmdType = state > 2 && state < 7 ? CmdType.error : CmdType.message;
            data.put("checkCode", String.valueOf(LocalCheckEnum.Cgm.getCode()));
            data.put("check", LocalCheckEnum.Cgm.getZhName());
            // The status text comes from ErrorTmd for both outcomes; only cmdType tells errors and
            // messages apart.
            data.putAll(ErrorTmd.forCode(LocalCheckEnum.Cgm, state));
            decodeInterface.onDecoded(data);
            return;
        }
        // Byte 5 is the first payload byte read by nearly every branch, so shorter frames are
        // dropped without any callback.
        if (bytes.length < 6) return;
        byte type = bytes[3];
        // The check code is read unsigned. A code of 0 is ignored silently, again with no
        // callback.
        int checkCode = bytes[4] & 0xFF;
        if (checkCode == 0) {
            return;
        }
        // The check kind is resolved before the type test, but the generic types 0x20 to 0x24
        // ignore it except when a history record reads byte 4 again.
        LocalCheckEnum checkEnum = LocalCheckEnum.fromCode(checkCode);
        Map data = new HashMap<>();
        // Battery level is byte 5 as a signed byte, so 0x50 becomes "80".
        if (type == 0x20) {
            cmdType = CmdType.battery;
            data.put("battery", String.valueOf(bytes[5]));
            decodeInterface.onDecoded(data);
            return;
        }
        if (type == 0x24) {
            cmdType = CmdType.timing;
            // A clock-sync reply carries no payload worth reading; the map gets a fixed ErrorObj
            // with code 0.
            data.putAll(new ErrorObj(0, "校时成功", "校时成功").toMap());
        } else if (type == 0x21) {
            cmdType = CmdType.historyOv;
            // Byte 5 is the entry count, capped by how many 2-byte slots fit after 8 bytes of
            // overhead. A 14-byte frame that claims 5 entries yields min(5, 3) = 3.
            int amount = Math.min(this.bytes[5], (this.bytes.length - 8) / 2);
            List historyOVs = new ArrayList();
            for (int i = 0; i < amount; i++) {
                // Each value is built with highLow from two adjacent bytes, passing the byte at
                // the higher offset first.
                int before = ByteTool.highLow(this.bytes[6 + i * 2 + 1], this.bytes[6 + i * 2]);
                int after = ByteTool.highLow(this.bytes[8 + i * 2 + 1], this.bytes[8 + i * 2]);
                // Entries are labelled by their position i, starting at 0.
                historyOVs.add(new HistoryOverview("用户 " + i, before, after));
            }
            data.put("historyOV", historyOVs);
        } else if (type == 0x22) {
            // A single stored record: byte 5 is the user, bytes 6 and 7 the record index, bytes 8
            // to 13 its year, month, day, hour, minute and second.
            cmdType = CmdType.history;
            data.put("machine_user", "用户 " + this.bytes[5]);
            data.put("history_index", ByteTool.highLow(this.bytes[7], this.bytes[6]));
            Calendar calendar = Calendar.getInstance();
            // The record's two-digit year, in the current century.
            int year = Calendar.getInstance().get(Calendar.YEAR) / 100 * 100 + this.bytes[8];
            // The device month starts at 1 while Calendar months start at 0. A stored 1 becomes 0,
            // and a stored 0 is clamped to 0 rather than going negative.
            int month = Math.max(this.bytes[9] - 1, 0);
            calendar.set(year, month, this.bytes[10], this.bytes[11], this.bytes[12], this.bytes[13]);
            // Clearing milliseconds left over from getInstance makes the timestamp depend only on
            // the record. It is then stored as whole epoch seconds in the default time zone.
            calendar.set(Calendar.MILLISECOND, 0);
            data.put("history_timestrmp", calendar.getTimeInMillis() / 1000);
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Builds a live-style frame from the record: AA 55, byte 14 in the slot a frame
                // keeps at offset 2, a type chosen by headByte, and the original check code at
                // offset 4. The payloadBytes tail follows.
                outputStream.write(new byte[]{(byte) 0xAA, 0x55, this.bytes[14], headByte(), this.bytes[4]});
                outputStream.write(payloadBytes());
                // The rebuilt frame goes through decode again, so the nested map is produced by
                // the ordinary result branches. If payloadBytes returns nothing, the frame is only
                // 5 bytes long, the nested decode drops it, and nothing is published.
                DecodeTmd tmd = new DecodeTmd(device, outputStream.toByteArray());
                tmd.decode(new DecodeInterface() {
                    @Override
                    public void onDecoded(Object o) {
                        // The nested result is nested under check_data. The combined record is
                        // published as a one-element testHistory list; the outer decodeInterface
                        // is never called for history records.
                        data.put("check_data", o);
                        NotifyResp<NotifyResp.BleHistoryData<Map>> notifyResp = new NotifyResp<>(true, "获取成功", NotifyType.testHistory,
                                new NotifyResp.BleHistoryData<>(device, Arrays.asList(data)));
                        Notify.getSingle().onNext(notifyResp);
                    }
                });
                outputStream.close();
                return;
            } catch (IOException e) {
                // write(byte[]) is inherited from OutputStream, which declares IOException, so the
                // checked exception must be handled even for an in-memory stream.
                throw new RuntimeException(e);
            }
        } else {
            // Unknown is the default. A frame type that no inner case recognises still reaches the
            // callback, with only the check fields filled in.
            cmdType = CmdType.unknown;
            switch (checkEnum) {
                case Dt:
                    // Each check kind first writes its name and code under the keys check and
                    // checkCode, which CheckHelper receives as arguments.
                    CheckHelper.putCheck(checkEnum, data, "check", "checkCode");
                    switch (type & 0xff) {
                        case 0x83 -> {
                            cmdType = CmdType.result;
                            // The value is bytes 5 and 6 through highLow, divided by 100 and
                            // formatted with two decimals, so a combined 1234 becomes "12.34". The
                            // whole frame is also kept as hex under raw.
                            data.put("value", String.format("%.2f", ByteTool.highLow(this.bytes[5], this.bytes[6]).intValue() / 100.00));
                            data.put("raw", ByteTool.bytesToHex(this.bytes));
                        }
                        case 0x84 -> cmdType = CmdType.end;
                        case 0x85 -> cmdType = CmdType.ack;
                        case 0x8F -> {
                            cmdType = CmdType.error;
                            data.putAll(ErrorObj.noFound.toMap());
                        }
                    }
                    break;
                case Cgm:
                    CheckHelper.putCheck(checkEnum, data, "check", "checkCode");
                    switch (type & 0xff) {
                        case 0x84 -> {
                            cmdType = CmdType.history;
                            // A batch of stored readings: the payload runs from byte 5 up to the
                            // last two bytes and is cut into 4-byte entries. A 17-byte frame gives
                            // 10 bytes, that is entries of 4, 4 and 2 bytes. The loop stops at the
                            // short one, so two entries are kept.
                            List<byte[]> pairs = ByteTool.splitWithLength(Arrays.copyOfRange(this.bytes, 5, this.bytes.length - 2), 4);
                            data.put("machine_user", "用户1");
                            List pairMaps = new ArrayList<>();
                            for (byte[] entry : pairs) {
                                if (entry.length != 4) break;
                                Map pairMap = new HashMap<>();
                                // Within an entry, bytes 0 and 1 are the index and bytes 2 and 3
                                // the value in hundredths, so a combined 650 becomes "6.5".
                                pairMap.put("value", String.valueOf(ByteTool.highLow(entry[2], entry[3]).intValue() / 100.0));
                                pairMap.put("index", ByteTool.highLow(entry[0], entry[1]));
                                pairMaps.add(pairMap);
                            }
                            data.put("check_datas", pairMaps);
                            NotifyResp<NotifyResp.BleHistoryData<Map>> notifyResp = new NotifyResp<>(true, "获取成功", NotifyType.testHistory,
                                    new NotifyResp.BleHistoryData<>(device, Arrays.asList(data)));
                            // Like single history records, batches go out through Notify as
                            // testHistory and return before the shared callback at the end.
                            Notify.getSingle().onNext(notifyResp);
                            return;
                        }
                        case 0x85 -> {
                            cmdType = CmdType.result;
                            // A live reading uses the same layout as a batch entry, moved to bytes
                            // 5 to 8: index first, then the value in hundredths.
                            data.put("value", String.valueOf(ByteTool.highLow(this.bytes[7], this.bytes[8]).intValue() / 100.0));
                            data.put("index", ByteTool.highLow(this.bytes[5], this.bytes[6]));
                        }
                        case 0x86 -> cmdType = CmdType.unknown;
                        case 0x83 -> {
                            cmdType = CmdType.message;
                            // Message and error codes are read unsigned from byte 5 and expanded
                            // by MessageTmd or ErrorTmd into map fields.
                            data.putAll(MessageTmd.forCode(checkEnum, this.bytes[5] & 0xff));
                        }
                        case 0x8F -> {
                            cmdType = CmdType.error;
                            data.putAll(ErrorTmd.forCode(checkEnum, this.bytes[5] & 0xff));
                        }
                    }
                    break;
                case Ub:
                    CheckHelper.putCheck(checkEnum, data, "check", "checkCode");
                    switch (type & 0xff) {
                        case 0x87 -> {
                            cmdType = CmdType.countDown;
                            // Countdown seconds are byte 5 as a signed value.
                            data.put("value", String.valueOf(this.bytes[5]));
                        }
                        case 0x88 -> {
                            cmdType = CmdType.result;
                            // Fourteen analyte results take one byte each at bytes 5 to 18, in the
                            // fixed order written below, so this case needs a frame of at least 19
                            // bytes.
                            data.put("leu", String.valueOf(bytes[5]));
                            data.put("nit", String.valueOf(bytes[6]));
                            data.put("ubg", String.valueOf(bytes[7]));
                            data.put("pro", String.valueOf(bytes[8]));
                            data.put("ph", String.valueOf(bytes[9]));
                            data.put("bld", String.valueOf(bytes[10]));
                            data.put("sg", String.valueOf(bytes[11]));
                            data.put("ket", String.valueOf(bytes[12]));
                            data.put("vc", String.valueOf(bytes[13]));
                            data.put("glu", String.valueOf(bytes[14]));
                            data.put("bil", String.valueOf(bytes[15]));
                            data.put("ma", String.valueOf(bytes[16]));
                            data.put("cr", String.valueOf(bytes[17]));
                            data.put("ca", String.valueOf(bytes[18]));
                        }
                        case 0x81 -> {
                            cmdType = CmdType.start;
                        }
                        case 0x0C -> {
                            cmdType = CmdType.error;
                            data.putAll(ErrorTmd.forCode(checkEnum, this.bytes[5] & 0xff));
                        }
                        case 0x0A -> {
                            cmdType = CmdType.message;
                            // Unlike the error case above, the message code is passed as a signed
                            // byte without masking.
                            data.putAll(MessageTmd.forCode(checkEnum, this.bytes[5]));
                        }
                    }
                    break;
                case Ox:
                    CheckHelper.putCheck(checkEnum, data, "check", "checkCode");
                    switch (type & 0xff) {
                        case 0x88 -> {
                            cmdType = CmdType.result;
                            // SpO2 is byte 9 and pulse byte 8, both unsigned. PI is bytes 6 and 7
                            // in tenths.
                            data.put("spoz", String.valueOf((bytes[9] & 0xff)));
                            data.put("prBpm", String.valueOf((bytes[8] & 0xff)));
                            data.put("pi", String.valueOf(ByteTool.highLow(this.bytes[7], this.bytes[6]).intValue() / 10.0));
                        }
                        case 0x87 -> {
                            cmdType = CmdType.message;
                            data.put("wave_data", String.valueOf(Math.min((bytes[6] & 0xff), 255)));
                            // The heartbeat marker is capped at 40, so a byte of 57 is reported as
                            // "40".
                            data.put("heart_beat", String.valueOf(Math.min((bytes[7] & 0xff), 40)));
                        }
                        case 0x81 -> {
                            cmdType = CmdType.start;
                        }
                    }
                    break;
                case Pb:
                    CheckHelper.putCheck(checkEnum, data, "check", "checkCode");
                    switch (type & 0xff) {
                        case 0x9B -> {
                            cmdType = CmdType.thp_result;
                            // Temperature, humidity and pressure are each two bytes, passing the
                            // later byte to highLow first, and are stored in tenths.
                            data.put("temp", String.valueOf(ByteTool.highLow(this.bytes[6], this.bytes[5]).intValue() / 10.0));
                            data.put("humidity", String.valueOf(ByteTool.highLow(this.bytes[8], this.bytes[7]).intValue() / 10.0));
                            data.put("pressure", String.valueOf(ByteTool.highLow(this.bytes[10], this.bytes[9]).intValue() / 10.0));
                        }
                        case 0x81 -> {
                            cmdType = CmdType.start;
                        }
                        // Type 0x83 is treated the same as 0x81, as a start.
                        case 0x83 -> {
                            cmdType = CmdType.start;
                        }
                        case 0x9C -> {
                            cmdType = CmdType.standard;
                            // Predicted values take bytes 5 to 20 in pairs. Every value is in
                            // hundredths except the FEV1/FVC ratio, which is in tenths and is the
                            // fourth pair here.
                            data.put("fvcPredict", String.valueOf(ByteTool.highLow(this.bytes[6], this.bytes[5]).intValue() / 100.0));
                            data.put("fev1Predict", String.valueOf(ByteTool.highLow(this.bytes[8], this.bytes[7]).intValue() / 100.0));
                            data.put("pefPredict", String.valueOf(ByteTool.highLow(this.bytes[10], this.bytes[9]).intValue() / 100.0));
                            data.put("fev1FvcPredict", String.valueOf(ByteTool.highLow(this.bytes[12], this.bytes[11]).intValue() / 10.0));
                            data.put("fef25Predict", String.valueOf(ByteTool.highLow(this.bytes[14], this.bytes[13]).intValue() / 100.0));
                            data.put("fef50Predict", String.valueOf(ByteTool.highLow(this.bytes[16], this.bytes[15]).intValue() / 100.0));
                            data.put("fef75Predict", String.valueOf(ByteTool.highLow(this.bytes[18], this.bytes[17]).intValue() / 100.0));
                            data.put("fef2575Predict", String.valueOf(ByteTool.highLow(this.bytes[20], this.bytes[19]).intValue() / 100.0));
                        }
                        case 0xD4 -> {
                            cmdType = CmdType.result;
                            // The measured values use the same pair layout as the predicted ones,
                            // but the FEV1/FVC ratio is the third pair rather than the fourth.
                            data.put("fvc", String.valueOf(ByteTool.highLow(this.bytes[6], this.bytes[5]).intValue() / 100.0));
                            data.put("fev1", String.valueOf(ByteTool.highLow(this.bytes[8], this.bytes[7]).intValue() / 100.0));
                            data.put("fev1Fvc", String.valueOf(ByteTool.highLow(this.bytes[10], this.bytes[9]).intValue() / 10.0));
                            data.put("pef", String.valueOf(ByteTool.highLow(this.bytes[12], this.bytes[11]).intValue() / 100.0));
                            data.put("fef25", String.valueOf(ByteTool.highLow(this.bytes[14], this.bytes[13]).intValue() / 100.0));
                            data.put("fef50", String.valueOf(ByteTool.highLow(this.bytes[16], this.bytes[15]).intValue() / 100.0));
                            data.put("fef75", String.valueOf(ByteTool.highLow(this.bytes[18], this.bytes[17]).intValue() / 100.0));
                            data.put("fef2575", String.valueOf(ByteTool.highLow(this.bytes[20], this.bytes[19]).intValue() / 100.0));
                        }
                        case 0xD5, 0xD6 -> {
                            byte[] startFrame = new byte[]{(byte) 0xAA, 0x55};
                            // One notification can hold several packets, each starting with AA 55.
                            // The first element returned by splitWithPrefix is dropped before the
                            // points are read.
                            List<byte[]> packets = ByteTool.splitWithPrefix(bytes, startFrame);
                            packets.remove(0);
                            List ids = new ArrayList<>();
                            List times = new ArrayList<>();
                            List bloodSpeeds = new ArrayList<>();
                            List capacities = new ArrayList<>();
                            for (byte[] point : packets) {
                                // Only 16-byte packets are points, and those whose type byte at
                                // offset 3 is 0xD5 (signed -43) are skipped.
                                if (point.length != 16) continue;
                                if (point[3] == -43) continue;
                                Integer id = ByteTool.highLow(point[6], point[5]);
                                // Time is a 24-bit value with byte 9 as the high byte,
                                // integer-divided by 10000. Bytes 7 to 9 of 0x10, 0x27, 0x00 give
                                // 10000, which becomes 1.
                                Integer time = ((point[9] & 0xFF) << 16) | ((point[8] & 0xFF) << 8) | (point[7] & 0xFF);
                                time = time / 10000;
                                // Speed and capacity are thousandths, so a combined 1500 becomes
                                // 1.5.
                                Double bloodSpeed = ByteTool.highLow(point[11], point[10]).intValue() / 1000.00;
                                Double capacity = ByteTool.highLow(point[13], point[12]).intValue() / 1000.00;
                                bloodSpeeds.add(bloodSpeed);
                                capacities.add(capacity);
                                times.add(time);
                                ids.add(id);
                            }
                            cmdType = CmdType.points_result;
                            // All four lists grow together, so position k in each comma-joined
                            // string describes the same point.
                            data.put("times", times.stream().map(String::valueOf).collect(Collectors.joining(",")));
                            data.put("speed", bloodSpeeds.stream().map(String::valueOf).collect(Collectors.joining(",")));
                            data.put("capacity", capacities.stream().map(String::valueOf).collect(Collectors.joining(",")));
                            data.put("point", ids.stream().map(String::valueOf).collect(Collectors.joining(",")));
                        }
                    }
                    break;
                case Tp:
                    CheckHelper.putCheck(checkEnum, data, "check", "checkCode");
                    switch (type & 0xff) {
                        case 0x80 -> {
                            cmdType = CmdType.result;
                            // "3" is the default commEnum, replaced by byte 7 only when the frame
                            // has at least 11 bytes.
                            data.put("commEnum", "3");
                            Integer raw = ByteTool.highLow(bytes[5], bytes[6]);
                            // Bit 15 is cleared before scaling. A raw value of 0x8E2A keeps 0x0E2A
                            // = 3626, which gives 36.26.
                            Double value = (raw & ~0x8000) / 100.00;
                            data.put("value", String.valueOf(value));
                            // reserved raw values that signal an error instead of a reading
                            if (Arrays.asList(0x4561, 0x4562, 0x5471, 0x5472, 0x5554, 0x5555).contains(raw)) {
                                cmdType = CmdType.error;
                                data.putAll(ErrorTmd.forCode(checkEnum, raw));
                                break;
                            }
                            if (this.bytes.length >= 11) {
                                data.put("commEnum", String.valueOf(this.bytes[7]));
                            }
                        }
                        case 0x81 -> {
                            cmdType = CmdType.start;
                        }
                        case 0x8F -> {
                            cmdType = CmdType.error;
                            data.putAll(ErrorTmd.forCode(checkEnum, this.bytes[5] & 0xff));
                        }
                    }
                    break;
                case Bp:
                    CheckHelper.putCheck(checkEnum, data, "check", "checkCode");
                    switch (type & 0xff) {
                        case 0x87 -> {
                            cmdType = CmdType.countDown;
                            // The live cuff pressure is bytes 5 and 6, and byte 7 is the heart
                            // indicator, kept signed.
                            data.put("press", String.valueOf(ByteTool.highLow(this.bytes[6], this.bytes[5])));
                            data.put("heart", String.valueOf(this.bytes[7]));
                        }
                        case 0x88 -> {
                            int pressBig = bytes[6];
                            int pressSmall = bytes[7];
                            int pRate = bytes[8];
                            int num = bytes[9];
                            // All four result bytes being zero marks a failed measurement, and
                            // byte 5 then holds the error code instead of part of the pressure.
                            if ((pressBig | pressSmall | pRate | num) == 0) {
                                int messageCode = this.bytes[5];
                                cmdType = CmdType.error;
                                data.putAll(ErrorTmd.forCode(checkEnum, messageCode));
                            } else {
                                cmdType = CmdType.result;
                                Map result = new HashMap() {{
                                    // Systolic is built from bytes 6 and 5 and so shares byte 5
                                    // with the error code. heartAnomaly is "true" only when byte 9
                                    // equals 1.
                                    put("systolic", String.valueOf(ByteTool.highLow(bytes[6], bytes[5])));
                                    put("diastolic", String.valueOf(bytes[7] & 0xff));
                                    put("pulse", String.valueOf(bytes[8] & 0xff));
                                    put("heartAnomaly", String.valueOf(1 == bytes[9]));
                                }};
                                data.putAll(result);
                            }
                        }
                    }
                    break;
                case To:
                case Tot:
                    // To and Tot both show To's name, but the reported code keeps the two apart.
                    data.put("check", LocalCheckEnum.To.getZhName());
                    data.put("checkCode", String.valueOf(checkEnum == LocalCheckEnum.To ? LocalCheckEnum.To.getCode() : LocalCheckEnum.Tot.getCode()));
                    List excText = Arrays.asList("", "尿酸", "血酮", "血糖");
                    // The keys are 16, 64 and 80 in decimal, the same numbers used as strip values
                    // elsewhere in this branch. Any other strip maps to a null stripName.
                    Map types = Map.of(0x10, "血糖", 0x40, "尿酸", 0x50, "血酮");
                    switch (type & 0xff) {
                        case 0x81 -> {
                            cmdType = CmdType.start;
                        }
                        case 0x80 -> {
                            cmdType = CmdType.wakeup;
                        }
                        case 0x8B -> {
                            // Byte 8 is the strip and byte 7 the error code.
                            data.put("strip", String.valueOf(this.bytes[8]));
                            data.put("stripName", types.get((int) this.bytes[8]));
                            data.putAll(ErrorTmd.forCode(checkEnum, this.bytes[7]));
                            cmdType = CmdType.error;
                        }
                        case 0x83 -> {
                            byte stripType = this.bytes[8], result = this.bytes[7];
                            String code = ByteTool.highLow(this.bytes[6], this.bytes[5]).toString();
                            // A four-digit code keeps its last three digits, so 1234 becomes
                            // "234".
                            if (code.length() == 4) code = code.substring(1);
                            data.put("code", code);
                            // For strip type 1, the result byte picks both the strip number and
                            // the name: 1, 2 and 3 give 64, 80 and 16. A result of 0 gives empty
                            // strings, and anything outside 0 to 3 ends as unknown without
                            // reaching join.
                            if (stripType == 1) {
                                if (result < 0 || result > 3) {
                                    cmdType = CmdType.unknown;
                                    break;
                                }
                                data.put("strip", Arrays.asList("", "64", "80", "16").get(result));
                                data.put("stripName", result > 3 ? "QC卡" : excText.get(result));
                            } else {
                                data.put("strip", String.valueOf(stripType));
                                data.put("stripName", types.get((int) stripType));
                                // For other strip types, a zero strip or a result of 1 becomes an
                                // error using the fixed codes 0x17 and 0x18. Only frames that pass
                                // both tests become join.
                                if (stripType == 0) {
                                    cmdType = CmdType.error;
                                    data.putAll(ErrorTmd.forCode(checkEnum, 0x17));
                                    break;
                                }
                                if (result == 1) {
                                    cmdType = CmdType.error;
                                    data.putAll(ErrorTmd.forCode(checkEnum, 0x18));
                                    break;
                                }
                            }
                            cmdType = CmdType.join;
                        }
                        case 0x87 -> {
                            // Countdown seconds are byte 5 and the strip is byte 6.
                            data.put("value", String.valueOf(this.bytes[5]));
                            data.put("strip", String.valueOf(this.bytes[6]));
                            data.put("stripName", types.get((int) this.bytes[6]));
                            cmdType = CmdType.countDown;
                        }
                        case 0x88 -> {
                            cmdType = CmdType.result;
                            byte strip = this.bytes[12];
                            double raw = ByteTool.highLow(this.bytes[8], this.bytes[7]).intValue();
                            // the conversion factor depends on the strip type
                            Double value;
                            // Each strip has its own factor. A raw 50 with strip 64 gives 30.0, a
                            // raw 1040 with strip 80 gives 10.0, and a raw 540 with any other
                            // strip gives 30.0.
                            if (strip == 64) value = raw / 100.0 * 60.0;
                            else if (strip == 80) value = raw / 10.0 / 10.4;
                            else value = raw / 18.0;
                            data.put("code", String.valueOf(ByteTool.highLow(this.bytes[6], this.bytes[5])));
                            data.put("value", String.valueOf(value));
                            // Temperature is bytes 9 and 10, reported without scaling.
                            data.put("temp", String.valueOf(ByteTool.highLow(this.bytes[10], this.bytes[9])));
                            data.put("strip", String.valueOf(strip));
                            data.put("stripName", types.get((int) this.bytes[12]));
                        }
                        case 0x89 -> {
                            cmdType = CmdType.pullOut;
                            data.put("strip", String.valueOf(this.bytes[5]));
                            data.put("stripName", types.get((int) this.bytes[5]));
                        }
                        case 0x8d -> {
                            cmdType = CmdType.pwd;
                            // Byte 2 above 7 marks a longer frame. There, a fixed byte pattern
                            // decides whether the code belongs to a Gh or a Bf check, and putCheck
                            // overwrites the To fields set above.
                            if (this.bytes[2] > 7) {
                                //Gh
                                if (this.bytes[2] == 0x35) {
                                    // -0x2C is the byte 0xD4 compared as signed. When it matches,
                                    // the code comes from bytes 6 and 7.
                                    if (this.bytes[5] == -0x2C) {
                                        CheckHelper.putCheck(LocalCheckEnum.Gh, data, "check", "checkCode");
                                        data.put("code", String.valueOf(ByteTool.highLow(this.bytes[7], this.bytes[6])));
                                    } else {
                                        cmdType = CmdType.unknown;
                                    }
                                } else if (this.bytes[2] == 0x4d) {
                                    // The match needs bytes 5 to 9 to equal 20 00 00 00 C0, where
                                    // -0x40 is 0xC0 as a signed byte. The code comes from bytes 24
                                    // and 25 and is cut to its last four digits, so 12345 becomes
                                    // "2345".
                                    if (this.bytes[5] == 0x20 && this.bytes[6] == 0x0 && this.bytes[7] == 0x0 && this.bytes[8] == 0x0 && this.bytes[9] == -0x40) {
                                        CheckHelper.putCheck(LocalCheckEnum.Bf, data, "check", "checkCode");
                                        String code = String.valueOf(ByteTool.highLow(this.bytes[25], this.bytes[24]));
                                        if (code.length() > 4) code = code.substring(code.length() - 4);
                                        data.put("code", code);
                                    } else {
                                        cmdType = CmdType.unknown;
                                    }
                                } else {
                                    cmdType = CmdType.unknown;
                                }
                            } else {
                                data.put("code", String.valueOf(ByteTool.highLow(this.bytes[6], this.bytes[5])));
                                byte stripType = this.bytes[7];
                                // Short frames encode the strip as 1 for 64 and 2 for 80; every
                                // other value becomes 16.
                                stripType = (byte) (stripType == 0x1 ? 64 : stripType == 0x2 ? 80 : 16);
                                data.put("strip", String.valueOf(stripType));
                                data.put("stripName", types.get((int) stripType));
                            }
                        }
                    }
                    break;
                case Bf:
                    CheckHelper.putCheck(checkEnum, data, "check", "checkCode");
                    switch (type & 0xff) {
                        case 0x81 -> {
                            cmdType = CmdType.start;
                        }
                        case 0x84 -> {
                            cmdType = CmdType.pwd;
                            // The message code in byte 5 chooses the outcome. Code 0x03 is
                            // reported as success but still carries ErrorTmd fields for code 7.
                            int messageCode = this.bytes[5] & 0xff;
                            if (messageCode == 0x21) {
                                data.put("codeIndex", "2");
                            } else if (messageCode == 0x30) {
                                String code = ByteTool.highLow(this.bytes[7], this.bytes[6]).toString();
                                // substring(1) removes only one leading digit, so a five-digit
                                // code such as 12345 becomes "2345".
                                if (code.length() > 4) code = code.substring(1);
                                data.put("code", code);
                            } else if (messageCode == 0x20) {
                                data.putAll(ErrorTmd.forCode(checkEnum, 6));
                                cmdType = CmdType.error;
                            } else if (messageCode == 0x03) {
                                data.putAll(ErrorTmd.forCode(checkEnum, 7));
                                cmdType = CmdType.success;
                            } else if (messageCode == 0x04) {
                                data.putAll(ErrorTmd.forCode(checkEnum, 4));
                                cmdType = CmdType.error;
                            } else {
                                cmdType = CmdType.unknown;
                            }
                        }
                        case 0x85 -> {
                            int messageCode = this.bytes[5] & 0xff;
                            // 0xFD and 0x85 both mean start and any other code means message. In
                            // every case byte 5 is also expanded through ErrorTmd.
                            if (messageCode == 0xFD) {
                                cmdType = CmdType.start;
                            } else if (messageCode == 0x85) {
                                cmdType = CmdType.start;
                            } else {
                                cmdType = CmdType.message;
                            }
                            data.putAll(ErrorTmd.forCode(checkEnum, this.bytes[5] & 0xff));
                        }
                        case 0x86 -> {
                            // The message is read only when byte 2 is 11. Otherwise the frame
                            // falls through as unknown with just the check fields.
                            if (this.bytes[2] == 11) {
                                int messageCode = this.bytes[5] & 0xff;
                                if (messageCode == 3) cmdType = CmdType.error;
                                else cmdType = CmdType.message;
                                data.putAll(MessageTmd.forCode(checkEnum, messageCode));
                            }
                        }
                        case 0x87 -> {
                            int messageCode = this.bytes[5] & 0xff;
                            // The order of these tests matters. 253 and 133 are start, the
                            // remaining codes above 251 are errors, 250 and 251 are messages, and
                            // anything lower is a countdown.
                            if (messageCode == 253 || messageCode == 133) {
                                data.putAll(ErrorTmd.forCode(checkEnum, messageCode));
                                cmdType = CmdType.start;
                            } else if (messageCode > 251) {
                                data.putAll(ErrorTmd.forCode(checkEnum, messageCode));
                                cmdType = CmdType.error;
                            } else if (messageCode == 250 || messageCode == 251) {
                                cmdType = CmdType.message;
                                data.putAll(ErrorTmd.forCode(checkEnum, messageCode));
                            } else {
                                cmdType = CmdType.countDown;
                                data.put("value", String.valueOf(this.bytes[5]));
                            }
                        }
                        case 0x88 -> {
                            cmdType = CmdType.result;
                            String[] unitNames = new String[]{"", "mg/dL", "mmol/L", "g/L"};
                            List<String> bfs = List.of("hdl", "tg", "tc", "tc_hdl", "ldl");
                            // The unit bytes are 6, 7, 8, 10 and 9. They are reordered so each
                            // lines up with the name at the same index in bfs.
                            int hdl_unit = this.bytes[6], tg_unit = this.bytes[7], tc_unit = this.bytes[8], tc_hdl_unit = this.bytes[10], ldl_unit = this.bytes[9];
                            byte[] unit = new byte[]{(byte) hdl_unit, (byte) tg_unit, (byte) tc_unit, (byte) tc_hdl_unit, (byte) ldl_unit};
                            List unitKeys = new ArrayList();
                            for (int i = 0; i < unit.length; i++) {
                                String name, key;
                                int index = unit[i] & 0xff;
                                // Unit indexes run from 1 to 3, and anything above 3 falls back to
                                // the empty name at index 0.
                                if (index > 3) name = unitNames[0];
                                else name = unitNames[index];
                                key = bfs.get(i);
                                HashMap keyUnitValue = new HashMap();
                                keyUnitValue.put("key", String.valueOf(index));
                                keyUnitValue.put("value", name);
                                keyUnitValue.put("name", key);
                                unitKeys.add(keyUnitValue);
                            }
                            data.put("units", unitKeys);
                            // Each value is a pair from bytes 21 to 30, passing the earlier byte
                            // to highLow first, and is stored in hundredths.
                            data.put("hdl", String.valueOf(ByteTool.highLow(this.bytes[21], this.bytes[22]).intValue() / 100.0));
                            data.put("tg", String.valueOf(ByteTool.highLow(this.bytes[23], this.bytes[24]).intValue() / 100.0));
                            data.put("tc", String.valueOf(ByteTool.highLow(this.bytes[25], this.bytes[26]).intValue() / 100.0));
                            data.put("tc_hdl", String.valueOf(ByteTool.highLow(this.bytes[27], this.bytes[28]).intValue() / 100.0));
                            data.put("ldl", String.valueOf(ByteTool.highLow(this.bytes[29], this.bytes[30]).intValue() / 100.0));
                        }
                        case 0x89 -> {
                            int messageCode = this.bytes[5] & 0xff;
                            data.putAll(ErrorTmd.forCode(checkEnum, messageCode));
                            cmdType = CmdType.error;
                        }
                    }
                    break;
                case Pd:
                    CheckHelper.putCheck(checkEnum, data, "check", "checkCode");
                    // Only type 0x88 goes on to DecodeMz; every other Pd frame returns with no
                    // callback.
                    switch (type & 0xff) {
                        case 0x88 -> {
                        }
                        default -> {
                            return;
                        }
                    }
                    // The callback is registered before append. When DecodeMz reports, its cmdType
                    // and fields are copied into this decoder's state, then passed on.
                    mzDecoder.decode(key -> {
                        cmdType = mzDecoder.cmdType;
                        data.putAll((Map) key);
                        decodeInterface.onDecoded(data);
                    });
                    mzDecoder.append((BleDevice) device, this.bytes);
                    return;
                case Gh:
                    CheckHelper.putCheck(checkEnum, data, "check", "checkCode");
                    switch (type & 0xff) {
                        case 0xC -> {
                            cmdType = CmdType.message;
                            data.putAll(MessageTmd.forCode(checkEnum, this.bytes[5] & 0xff));
                        }
                        case 0x81 -> cmdType = CmdType.start;
                        case 0x83 -> cmdType = CmdType.start;
                        case 0x84 -> {
                            cmdType = CmdType.pwd;
                            String code = ByteTool.highLow(this.bytes[7], this.bytes[6]).toString();
                            if (code.length() > 4) code = code.substring(1);
                            data.put("code", code);
                        }
                        case 0x87 -> {
                            cmdType = CmdType.countDown;
                            data.put("value", String.valueOf(this.bytes[5] & 0xff));
                            data.putAll(MessageTmd.forCode(checkEnum, this.bytes[6] & 0xff));
                        }
                        case 0x8B -> {
                            data.put("value", String.valueOf(this.bytes[6] & 0xff));
                            data.putAll(ErrorTmd.forCode(checkEnum, bytes[6] & 0xff));
                            cmdType = CmdType.error;
                        }
                        case 0x86 -> {
                            cmdType = CmdType.result;
                            // ByteBuffer reads big-endian by default, so copying bytes 8 down to 5
                            // decodes a little-endian IEEE 754 float from the frame. Bytes 12 down
                            // to 9 give the second float the same way.
                            Float ngsp = ByteBuffer.wrap(new byte[]{this.bytes[8], this.bytes[7], this.bytes[6], this.bytes[5]}).getFloat();
                            Float ifcc = ByteBuffer.wrap(new byte[]{this.bytes[12], this.bytes[11], this.bytes[10], this.bytes[9]}).getFloat();
                            data.put("ngsp", ngsp.toString());
                            data.put("ifcc", ifcc.toString());
                        }
                    }
                    break;
                case Ch:
                    CheckHelper.putCheck(checkEnum, data, "check", "checkCode");
                    switch (type & 0xff) {
                        case 0x8A -> {
                            cmdType = CmdType.thp_result;
                            // Temperature is bytes 5 and 6, reported without scaling.
                            data.put("temp", String.valueOf(ByteTool.highLow(this.bytes[6], this.bytes[5])));
                        }
                        case 0x81 -> cmdType = CmdType.start;
                        case 0x88 -> {
                            cmdType = CmdType.result;
                            // Bytes 25 to 60, read little-endian, hold a float value, a strip
                            // byte, a unit byte and a 16-byte strip code. The last 14 bytes are
                            // not read. copyOfRange pads with zeros when the frame ends before
                            // byte 61.
                            ByteBuffer buffer = ByteBuffer.wrap(Arrays.copyOfRange(this.bytes, 25, 61));
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            double floatValue = buffer.getFloat();
                            int strip = buffer.get();  // 获取 Strip
                            int uuid = buffer.get(); // 获取 UUID
                            byte[] stripCodes = new byte[16];  // 获取 stripCode
                            buffer.get(stripCodes);
                            // trim also strips NUL characters, which removes zero padding from the
                            // strip code.
                            String stripCode = new String(stripCodes, StandardCharsets.UTF_8).trim();
                            data.put("value", String.valueOf(floatValue));
                            data.put("unit", new KV(String.valueOf(uuid), "mg/dL", ""));
                            data.put("strip", String.valueOf(strip));
                            data.put("stripName", stripCode);
                        }
                        case 0x89 -> {
                            data.putAll(ErrorTmd.forCode(checkEnum, this.bytes[5] & 0xff));
                            int code = this.bytes[5] & 0xff;
                            // Codes from 154 up are errors and lower codes are messages; ErrorTmd
                            // supplies the text for both.
                            if (code >= 154) cmdType = CmdType.error;
                            else cmdType = CmdType.message;
                        }
                        case 0x84 -> {
                            byte[] codes = Arrays.copyOfRange(this.bytes, 3, 8);
                            // Only a 0x30 in byte 5 marks a code frame. Any other frame returns
                            // before the callback, and stripName is bytes 3 to 7 read as UTF-8.
                            if (this.bytes[5] != 0x30) return;
                            cmdType = CmdType.pwd;
                            String stripCode = new String(codes, StandardCharsets.UTF_8).trim();
                            data.put("code", String.valueOf(ByteTool.highLow(this.bytes[7], this.bytes[6])));
                            data.put("stripName", stripCode);
                        }
                    }
                    break;
                case DDevice:
                    CheckHelper.putCheck(checkEnum, data, "check", "checkCode");
                    break;
            }
        }
        // Every path that has not returned or published through Notify ends here with exactly one
        // callback.
        decodeInterface.onDecoded(data);
    }

    /**
     * Picks the type for a rebuilt history frame: check code 5 gets 0x80 and every other code gets
     * 0x88, both types handled by the result branches above.
     */
    public final byte headByte() {
        byte head = 0x0;
        if (bytes[4] == 5) head = (byte) 0x80;
        else head = (byte) 0x88;
        return head;
    }

    /**
     * Copies the part of a stored history record that a live frame would carry. Check code 1 gives
     * 8 bytes from offset 14, 0xF gives 5 bytes from 14, and 5 gives 3 bytes from 15. Any other
     * code gives an empty array, so decode drops the rebuilt frame as too short.
     */
    public final byte[] payloadBytes() {
        byte[] result;
        if (bytes[4] == 0x1) result = new byte[8];
        else if (bytes[4] == 0xF) result = new byte[5];
        else if (bytes[4] == 0x5) result = new byte[3];
        else return new byte[0];
        if (bytes[4] == 0x5) {
            System.arraycopy(bytes, 15, result, 0, 3);
        } else {
            System.arraycopy(bytes, 14, result, 0, result.length);
        }
        return result;
    }
}
