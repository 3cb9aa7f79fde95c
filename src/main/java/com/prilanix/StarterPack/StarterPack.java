/*
 * Runs a Bukkit plugin that gives each player a one-time starter kit through /gift and lets
 * players choose the language of its chat messages through /gpls. On enable it reads the gift list
 * and the default language from config.yml, then loads every .yml file in the lang folder into a
 * cache keyed by file name. Players' language choices and claimed flags are stored in config.yml
 * under their UUIDs and saved as soon as they change. A message's language is resolved in this
 * order: the player's stored choice, then a mapped client locale, then a prefix match on the
 * locale, then the default language.
 */
package com.prilanix.StarterPack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class StarterPack extends JavaPlugin implements TabCompleter {

    /**
     * Filled by loadGiftItemsFromConfig and handed out in list order by giveStarterPack; cleared
     * before each reload, so entries never accumulate.
     */
    private List<ItemStack> giftItems = new ArrayList<>();
    /**
     * Keys are lang file names without the .yml suffix, so en_US.yml becomes "en_US"; this key set
     * decides which languages setPlayerLanguage accepts, detection can pick and the language list
     * shows.
     */
    private Map<String, FileConfiguration> langCache = new HashMap<>();
    /**
     * Used as the fallback language even when no file with this name was loaded into langCache.
     */
    private String defaultLang;

    // /gpls 命令的补全选项（包括 auto）
    private static final String[] LANGUAGES = {"zh_CN", "zh_TW", "en_US", "ja_JP", "auto"};

    // 客户端语言到插件语言的映射
    private static final Map<String, String> LANG_MAPPING = new HashMap<>();
    static {
        // Keys are lower case with underscores because detectPlayerLanguage normalizes the client
        // locale that way before the lookup; zh_hk shares zh_TW and en_gb shares en_US.
        LANG_MAPPING.put("zh_cn", "zh_CN");
        LANG_MAPPING.put("zh_tw", "zh_TW");
        LANG_MAPPING.put("zh_hk", "zh_TW");
        LANG_MAPPING.put("en_us", "en_US");
        LANG_MAPPING.put("en_gb", "en_US");
        LANG_MAPPING.put("ja_jp", "ja_JP");
    }

    @Override
    public void onEnable() {
        // Writes the bundled config.yml on first start so that the getConfig reads in the
        // following loaders see its values.
        saveDefaultConfig();
        loadGiftItemsFromConfig();
        loadDefaultLanguage();
        loadAllLanguages();

        // 注册命令补全器
        getCommand("gpls").setTabCompleter(this);

        getLogger().info("StarterPack 已启用！");
    }

    @Override
    public void onDisable() {
        getLogger().info("StarterPack 已禁用！");
    }

    // 实现命令自动补全
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // 只处理 /gpls 命令
        if (!command.getName().equalsIgnoreCase("gpls")) {
            return completions;
        }

        // 参数补全
        if (args.length == 1) {
            // Matching ignores case: typing "EN" becomes "en" and suggests en_US. Only the first
            // argument gets suggestions; any later argument gets an empty list.
            String input = args[0].toLowerCase();
            for (String lang : LANGUAGES) {
                if (lang.toLowerCase().startsWith(input)) {
                    completions.add(lang);  // 包括 auto
                }
            }
        }

        return completions;
    }

    // 加载默认语言
    private void loadDefaultLanguage() {
        defaultLang = getConfig().getString("language", "zh_CN");
        getLogger().info("默认语言: " + defaultLang);
    }

    // 加载所有语言文件
    private void loadAllLanguages() {
        langCache.clear();

        File langFolder = new File(getDataFolder(), "lang");
        // Creates the folder so that the bundled files can be saved into it and listFiles below
        // has a directory to read.
        if (!langFolder.exists()) {
            langFolder.mkdirs();
        }

        saveDefaultLanguageFiles(langFolder);

        // Any file ending in .yml becomes a supported language, including ones added by hand;
        // listFiles returns null when the folder cannot be read, which the check below handles.
        File[] langFiles = langFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (langFiles != null) {
            for (File file : langFiles) {
                String langName = file.getName().replace(".yml", "");
                FileConfiguration config = YamlConfiguration.loadConfiguration(file);
                langCache.put(langName, config);
                getLogger().info("已加载语言: " + langName);
            }
        }
    }

    // 保存默认语言文件
    private void saveDefaultLanguageFiles(File langFolder) {
        String[] langs = {"zh_CN", "zh_TW", "en_US", "ja_JP"};
        for (String lang : langs) {
            File file = new File(langFolder, lang + ".yml");
            // Existing files are left alone, so edited translations survive restarts.
            if (!file.exists()) {
                saveResource("lang/" + lang + ".yml", false);
            }
        }
    }

    // 检测客户端语言
    private String detectPlayerLanguage(Player player) {
        String clientLang = null;

        try {
            // An exception here is logged at fine level and then treated like an unknown locale,
            // which returns the default language.
            clientLang = player.getLocale();
        } catch (Exception e) {
            getLogger().fine("无法获取玩家语言: " + e.getMessage());
        }

        if (clientLang == null || clientLang.isEmpty()) {
            return defaultLang;
        }

        getLogger().fine("玩家 " + player.getName() + " 客户端语言: " + clientLang);

        // For example "en-GB" becomes "en_gb", which the mapping turns into en_US.
        String normalized = clientLang.toLowerCase().replace("-", "_");

        String mappedLang = LANG_MAPPING.get(normalized);
        // A mapped language is used only if its file was actually loaded.
        if (mappedLang != null && langCache.containsKey(mappedLang)) {
            return mappedLang;
        }

        // For example "zh_sg" gives the prefix "zh" and returns the first cached key starting with
        // it; HashMap order is unspecified, so which of zh_CN or zh_TW wins is not fixed. "fr_fr"
        // with no French file falls through to the default.
        String langPrefix = normalized.split("_")[0];
        for (String supported : langCache.keySet()) {
            if (supported.toLowerCase().startsWith(langPrefix)) {
                return supported;
            }
        }

        return defaultLang;
    }

    // 获取玩家语言（优先手动，否则自动）
    private String getPlayerLanguage(Player player) {
        String uuid = player.getUniqueId().toString();

        // 优先使用手动设置的语言
        String manualLang = getConfig().getString("player_lang." + uuid);
        // A stored choice whose file no longer exists is ignored, not cleared, so detection
        // applies until the player sets a new one.
        if (manualLang != null && langCache.containsKey(manualLang)) {
            return manualLang;
        }

        // 如果没有手动设置，返回自动检测的语言
        return detectPlayerLanguage(player);
    }

    // 设置玩家语言（手动）
    private boolean setPlayerLanguage(Player player, String lang) {
        // The lookup is case-sensitive: "en_us" is rejected although en_US exists, while tab
        // completion offers the exact names.
        if (!langCache.containsKey(lang)) {
            return false;
        }

        String uuid = player.getUniqueId().toString();
        getConfig().set("player_lang." + uuid, lang);
        // Saved at once to config.yml, the same file that holds the claimed flags and the gift
        // list.
        saveConfig();
        return true;
    }

    // 清除玩家语言设置（切换为自动检测）
    private void clearPlayerLanguage(Player player) {
        String uuid = player.getUniqueId().toString();
        // Setting null removes the key, so getPlayerLanguage finds nothing stored and falls back
        // to detection.
        getConfig().set("player_lang." + uuid, null);
        saveConfig();
    }

    // 获取消息
    private String getMessage(Player player, String key) {
        String lang = getPlayerLanguage(player);
        // The resolved language can be defaultLang, which may have no loaded file, hence the null
        // check below.
        FileConfiguration langConfig = langCache.get(lang);

        // Without a file for the default language either, an empty one gives the default prefix
        // and the missing-key marker.
        if (langConfig == null) {
            langConfig = langCache.getOrDefault(defaultLang, new YamlConfiguration());
        }

        // Each language file may define its own prefix; the prefix is not added to the missing-key
        // marker.
        String prefix = langConfig.getString("prefix", "§6[StarterPack] §r");
        String message = langConfig.getString("messages." + key);

        if (message == null) {
            return "§c[Missing: " + key + "]";
        }

        return prefix + message;
    }

    // 获取消息（控制台用）
    private String getMessage(CommandSender sender, String key) {
        if (sender instanceof Player) {
            return getMessage((Player) sender, key);
        }

        // Senders that are not players, such as the console, use the default language.
        FileConfiguration langConfig = langCache.getOrDefault(defaultLang, new YamlConfiguration());
        String prefix = langConfig.getString("prefix", "§6[StarterPack] §r");
        String message = langConfig.getString("messages." + key);

        if (message == null) {
            return "§c[Missing: " + key + "]";
        }

        return prefix + message;
    }

    // 生成语言列表
    private String getLanguageList() {
        StringBuilder sb = new StringBuilder();
        // The order follows HashMap iteration, not file or alphabetical order.
        for (String lang : langCache.keySet()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(lang);
        }
        return sb.toString();
    }

    // 从配置文件加载礼包物品
    private void loadGiftItemsFromConfig() {
        giftItems.clear();
        FileConfiguration config = getConfig();
        // Each entry is read as "MATERIAL" or "MATERIAL:amount"; entries that are not strings are
        // skipped without a warning.
        List<?> gifts = config.getList("gifts");

        // The default kit is used only when the list is missing or empty; if every entry fails to
        // parse, the kit stays empty.
        if (gifts == null || gifts.isEmpty()) {
            getLogger().warning("config.yml 中没有配置礼包物品，使用默认物品！");
            setDefaultGifts();
            return;
        }

        for (Object obj : gifts) {
            if (obj instanceof String) {
                String itemStr = (String) obj;
                ItemStack item = parseItemString(itemStr);
                if (item != null) {
                    giftItems.add(item);
                }
            }
        }

        getLogger().info("已加载 " + giftItems.size() + " 个礼包物品");
    }

    // 解析物品字符串
    private ItemStack parseItemString(String itemStr) {
        try {
            String[] parts = itemStr.split(":");
            // For example "diamond:3" gives DIAMOND with amount 3; parts after a second colon are
            // ignored, and a non-numeric amount throws NumberFormatException, which is caught
            // below.
            String materialName = parts[0].toUpperCase();
            int amount = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;

            Material material = Material.getMaterial(materialName);
            if (material == null) {
                getLogger().warning("未知物品: " + materialName);
                return null;
            }

            // Zero or negative amounts become 1; amounts above the maximum stack size are not
            // capped here but handled when the kit is given.
            return new ItemStack(material, Math.max(1, amount));
        } catch (Exception e) {
            getLogger().warning("解析物品失败: " + itemStr);
            return null;
        }
    }

    // 默认礼包物品
    private void setDefaultGifts() {
        giftItems.add(new ItemStack(Material.IRON_HELMET, 1));
        giftItems.add(new ItemStack(Material.IRON_CHESTPLATE, 1));
        giftItems.add(new ItemStack(Material.IRON_LEGGINGS, 1));
        giftItems.add(new ItemStack(Material.IRON_BOOTS, 1));
        giftItems.add(new ItemStack(Material.IRON_SWORD, 1));
        giftItems.add(new ItemStack(Material.IRON_PICKAXE, 1));
        giftItems.add(new ItemStack(Material.IRON_AXE, 1));
        giftItems.add(new ItemStack(Material.IRON_SHOVEL, 1));
        giftItems.add(new ItemStack(Material.SHIELD, 1));
    }

    // 领取礼包
    private void giveStarterPack(Player player) {
        for (ItemStack item : giftItems) {
            // -1 means no empty slot, so the whole stack is dropped at the player's feet, even if
            // a partial stack of the same item could have taken some of it.
            if (player.getInventory().firstEmpty() == -1) {
                player.getWorld().dropItem(player.getLocation(), item);
            } else {
                // What does not fit, such as amounts above the stack size, is dropped as well.
                for (ItemStack left : player.getInventory().addItem(item).values()) {
                    player.getWorld().dropItem(player.getLocation(), left);
                }
            }
        }
        getLogger().info(player.getName() + " 领取了新手礼包！");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // 语言设置命令 /gpls [languagecode|auto]
        if (cmd.getName().equalsIgnoreCase("gpls")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("§c此命令只能由玩家执行！");
                return true;
            }

            Player player = (Player) sender;

            // /gpls auto -> 清除手动设置，使用自动检测
            if (args.length == 1 && args[0].equalsIgnoreCase("auto")) {
                clearPlayerLanguage(player);
                // The reported value can be the default language when the locale is unknown or
                // unsupported.
                String detected = detectPlayerLanguage(player);
                player.sendMessage("§a已切换为自动检测语言: " + detected);
                // Sends the claim_success text resolved in the newly selected language.
                player.sendMessage(getMessage(player, "claim_success"));
                return true;
            }

            // /gpls <lang> -> 手动设置语言
            if (args.length == 1) {
                String lang = args[0];
                if (setPlayerLanguage(player, lang)) {
                    // The confirmation text is written here in the code rather than taken from the
                    // language files.
                    player.sendMessage("§a语言已切换为: " + lang);
                    player.sendMessage(getMessage(player, "claim_success"));
                } else {
                    player.sendMessage("§c不支持的语言: " + lang);
                    player.sendMessage("§e支持的语言: " + getLanguageList());
                    player.sendMessage("§e用法: /gpls <语言代码> 或 /gpls auto");
                }
                return true;
            }

            // /gpls -> 显示当前状态
            String currentLang = getPlayerLanguage(player);
            String clientLang = "未知";
            try {
                String raw = player.getLocale();
                if (raw != null && !raw.isEmpty()) {
                    clientLang = raw;
                }
            } catch (Exception e) { }

            player.sendMessage("§e当前语言: " + currentLang);
            player.sendMessage("§e客户端语言: " + clientLang);
            player.sendMessage("§e支持的语言: " + getLanguageList());
            player.sendMessage("§e用法: /gpls <语言代码> 或 /gpls auto");
            return true;
        }

        // 礼包领取命令 /gift
        if (cmd.getName().equalsIgnoreCase("gift")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("§c此命令只能由玩家执行！");
                return true;
            }

            Player player = (Player) sender;
            FileConfiguration config = getConfig();
            String uuid = player.getUniqueId().toString();

            // The claimed flag is keyed by UUID, so a change of player name does not allow a
            // second claim.
            if (config.getBoolean("claimed." + uuid, false)) {
                player.sendMessage(getMessage(player, "already_claimed"));
                return true;
            }

            // Items are given before the flag is set and saved.
            giveStarterPack(player);
            config.set("claimed." + uuid, true);
            saveConfig();

            player.sendMessage(getMessage(player, "claim_success"));
            return true;
        }

        // Returning false tells Bukkit the command was not handled, so it shows the command's
        // usage text.
        return false;
    }
}
