/*
 * Maps a device model string to the Check items it supports and also holds ALL, a fixed list of 21
 * Check items. checksByModel splits the model with TextUtils.splitModel, drops a leading YS part,
 * and picks a list by the remaining name. Most names get Check objects newly built on each call,
 * while Y911, Y916, Y917 and Y906 get copies of ALL trimmed by index. Unknown names get an empty
 * list.
 */
package com.melnovel.melnovel.core.tools;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.models.Check;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class Products {
    /**
     * Built with Arrays.asList, so its size is fixed; checksByModel removes entries from copies by
     * position, so reordering ALL changes what those removals drop.
     */
    public static final List ALL;

    static {
        // 血压
        Check bloodPressure = new Check("血压", 15);
        // 血糖
        Check bloodSugar = new Check("血糖", 0x01);
        // 尿酸
        Check uricAcid = new Check("尿酸", 0x01);
        // 血酮
        Check bloodKetone = new Check("血酮", 0x01);
        // 尿液
        Check urine = new Check("尿液", 3);
        // 血脂
        Check bloodLipid = new Check("血脂", 4);
        // 体温
        Check temperature = new Check("体温", 5);
        // 血氧
        Check bloodOxygen = new Check("血氧", 6);
        // 心电
        Check ecg = new Check("心电", 7);
        // 荧光
        Check fluorescence = new Check("荧光", 9);
        // 肺功能
        Check lungFunction = new Check("肺功能", 10);
        // 糖化血红蛋白
        Check hba1c = new Check("糖化血红蛋白", 12);
        // 胶体金
        Check colloidGold = new Check("胶体金", 14);
        // 脉诊仪
        Check pulseMonitor = new Check("脉诊仪", 18);
        // 脉诊仪(自研)
        Check pulseMonitorSelf = new Check("脉诊仪(自研)", 18);
        // 动态体温
        Check dynamicTemperature = new Check("动态体温", 19);
        // Melnovel-CGM
        Check melnovelCgm = new Check("Melnovel-CGM", 20);
        // 双插三合一
        Check triInOne = new Check("双插三合一", 25);
        // 动态血糖
        Check dynamicGlucose = new Check("动态血糖", 29);
        // 白细胞
        Check whiteCell = new Check("白细胞", 0xF2);
        // 酒精仪
        Check alcoholMeter = new Check("酒精仪", 0xF3);

        // 所有支持的检查项目
        ALL = Arrays.asList(
                bloodPressure,
                bloodSugar,
                uricAcid,
                bloodKetone,
                urine,
                bloodLipid,
                temperature,
                bloodOxygen,
                ecg,
                fluorescence,
                lungFunction,
                hba1c,
                colloidGold,
                pulseMonitor,
                pulseMonitorSelf,
                dynamicTemperature,
                melnovelCgm,
                triInOne,
                dynamicGlucose,
                whiteCell,
                alcoholMeter
        );
    }

    /**
     * Depends only on the device's getModel() string.
     */
    public static List<Check> supportChecks(Device device) {
        return supportChecks(device.getModel());
    }

    public static List<Check> supportChecks(String model) {
        return checksByModel(model);
    }

    /**
     * Returns the shared ALL list itself, not a copy.
     */
    public static final List<Check> alls() {
        return ALL;
    }

    /**
     * These Check objects are separate from those in ALL, and some numbers differ: white cell is
     * built with 0xF2 in ALL and 0xF5 here. The models served from ALL therefore get different
     * numbers from the rest.
     */
    public static List checksByModel(String model) {
        // 血压
        Check bloodPressure = new Check("血压", 15);
        // 动态血压
        Check dynamicBloodPressure = new Check("动态血压", 14);
        // 血糖
        Check bloodSugar = new Check("血糖", 0x01);
        // 尿酸
        Check uricAcid = new Check("尿酸", 0x01);
        // 血酮
        Check bloodKetone = new Check("血酮", 0x01);
        // 血脂
        Check bloodLipid = new Check("血脂", 4);
        // 体温
        Check temperature = new Check("体温", 5);
        // 血氧
        Check bloodOxygen = new Check("血氧", 6);
        // 心电
        Check ecg = new Check("心电", 7);
        // 荧光(量点)
        Check fluorescenceQuantity = new Check("荧光(量点)", 9);
        // 脉诊仪
        Check pulseMonitor = new Check("脉诊仪", 18);
        // 脉诊仪(自研)
        Check pulseMonitorSelf = new Check("脉诊仪(自研)", 18);
        // 动态体温
        Check dynamicTemperature = new Check("动态体温", 19);
        // 动态血糖
        Check dynamicBloodSugar = new Check("动态血糖", 20);
        // 设置
        Check setting = new Check("设置", 0xF0);
        // 动态体温
        Check dynamicTemp = new Check("动态体温", 0xF1);
        // 心电(yc)
        Check ecgYc = new Check("心电(yc)", 0xF2);
        // 同步&删除
        Check syncAndDelete = new Check("同步&删除", 0xF3);
        // 运动
        Check exercise = new Check("运动", 0xF4);
        // 白细胞
        Check whiteCell = new Check("白细胞", 0xF5);
        // 酒精仪
        Check alcoholMeter = new Check("酒精仪", 0xF6);
        // 体脂
        Check bodyFat = new Check("体脂", 0x20);


        String[] detectedModel = TextUtils.splitModel(model);
        List<Check> checks;
        // "YS-T20" splits to {"YS", "T20"} and selects the dynamic temperature check built with
        // 0xF1, while "GLM" stays whole and selects blood sugar.
        String target = detectedModel[0].equals("YS") ? detectedModel[1] : detectedModel[0];
        // Lists from the named cases are fixed-size; only the copies of ALL and the default are
        // resizable ArrayLists.
        switch (target) {
            case "E5200YA":
            case "E5200YC":
            case "E5100YC":
            case "E5100YD1":
                // 心电
                checks = Arrays.asList(ecg);
                break;
            case "M5":
                // 设置、心电、同步&删除、运动
                checks = Arrays.asList(setting, ecgYc, syncAndDelete, exercise);
                break;
            case "T9":
                // 心电
                checks = Arrays.asList(ecgYc);
                break;
            case "GLM":
                // 血糖
                checks = Arrays.asList(bloodSugar);
                break;
            case "M10":
                // 血压、血糖、尿酸、血酮、血脂、血氧
                checks = Arrays.asList(bloodPressure, bloodSugar, uricAcid, bloodKetone, bloodLipid, bloodOxygen);
                break;

            case "T20":
                // 动态体温
                checks = Arrays.asList(dynamicTemp);
                break;
            case "WBP":
                // 动态血压
                checks = Arrays.asList(dynamicBloodPressure);
                break;
            case "YS2":
            case "Y920":
                // 动态体温
                checks = Arrays.asList(dynamicTemperature);
                break;
            case "ET28L":
                // 体温
                checks = Arrays.asList(temperature);
                break;
            case "163D":
            case "Y163D":
            case "Y610B":
                // 血压
                checks = Arrays.asList(bloodPressure);
                break;
            case "ATSF":
            case "EATSF":
                // 酒精仪
                checks = Arrays.asList(alcoholMeter);
                break;
            case "MIWD":
            case "YMZ01":
                // 脉诊仪
                checks = Arrays.asList(pulseMonitor);
                break;
            case "YMZ02":
                // 脉诊仪(自研)
                checks = Arrays.asList(pulseMonitorSelf);
                break;
            case "912M":
            case "Y623B":
                // 血压、血糖、尿酸、血酮
                checks = Arrays.asList(bloodPressure, bloodSugar, uricAcid, bloodKetone);
                break;
            case "masschip":
                // 白细胞
                checks = Arrays.asList(whiteCell);
                break;
            case "E263":
            case "E22017":
                // 体脂
                checks = Collections.singletonList(bodyFat);
                break;
            case "USeed":
                // 荧光
                checks = Arrays.asList(fluorescenceQuantity);
                break;
            case "YC01":
            case "Y921":
                // 动态血糖
                checks = Arrays.asList(dynamicBloodSugar);
                break;
            case "Y911":
            case "Y916":
            case "Y917":
                // 全部项目，去掉两种脉诊仪
                checks = new ArrayList<>(ALL);
                // Index 14 is removed before 13 so the first removal does not shift the second.
                // This drops pulseMonitorSelf, then pulseMonitor, and leaves 19 items.
                checks.remove(14);
                checks.remove(13);
                break;
            case "Y906":
                // 除血压外的全部项目，去掉两种脉诊仪
                checks = new ArrayList<>(alls().stream().skip(1).collect(Collectors.toList()));
                // Skipping blood pressure moved every index down by one, so the two pulse monitors
                // sit at 13 and 12 and go from the higher index first, leaving 18 items.
                checks.remove(13);
                checks.remove(12);
                break;
            // Unrecognised names get a new empty list, never null.
            default:
                // 未识别
                checks = new ArrayList<>();
        }
        return checks;
    }
}
