/*
 * Reads a world's rank setup from three JSON files in its ranks folder. It holds grades as an
 * ordered list, reward command strings keyed by grade id, and objectives sorted by grade order
 * with a per-grade index built over them. load clears all four collections, then reads grades,
 * rewards and objectives in that order; objectives must come last because sorting them looks up
 * each grade id's position in the grade list. When the grades or objectives file is missing, the
 * built-in defaults are used and written out; when one fails to read or parse, the defaults are
 * used in memory only. Objectives can be added or removed at run time, and each change rebuilds
 * the per-grade index, but changes reach disk only through saveObjectivesToDisk.
 */
package com.solvinix.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvinix.Ranks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no data until load has run. The getters return the live collections, and the fields are
 * final, so a later load refills the same list objects that earlier callers still hold.
 */
public class GradeLoader {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Order is meaningful: a grade's index here is its place in the progression, used by getGrade,
     * getGradeIndexById and the objective sort.
     */
    private final List<GradeDefinition> grades = new ArrayList<>();
    /**
     * Keyed by grade id. Each value is the list of command strings read from rewards.json for that
     * grade, in file order.
     */
    private final Map<String, List<String>> rewards = new HashMap<>();
    /**
     * Kept sorted by the position of each objective's grade in grades, so every mutator either
     * re-sorts or keeps the order before rebuilding objectivesByGrade.
     */
    private final List<ObjectiveDefinition> objectives = new ArrayList<>();
    /**
     * Index derived from objectives: each list holds the same objects, in the sorted order, and
     * the whole map is rebuilt after each change made through this class.
     */
    private final Map<String, List<ObjectiveDefinition>> objectivesByGrade = new HashMap<>();
    /**
     * Set by load and null before it, which is how saveObjectivesToDisk tells that no world has
     * been loaded yet.
     */
    private Path ranksDir;

    /**
     * Clearing first lets load run again as a reload without duplicating entries. For example,
     * calling it twice on the same world leaves grades with one copy of each definition, not two.
     */
    public void load(Path worldDir) {
        grades.clear();
        rewards.clear();
        objectives.clear();
        objectivesByGrade.clear();

        ranksDir = worldDir.resolve("ranks");
        try {
            // A failure here is only logged and the loaders below still run. Files that are
            // missing then fail to be written, but default grades and objectives are still used in
            // memory.
            Files.createDirectories(ranksDir);
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to create ranks directory", e);
        }

        // Grades must be loaded before objectives, since loadObjectives sorts by each grade id's
        // index in grades. With grades still empty, every objective would sort as an unknown
        // grade.
        loadGrades(ranksDir.resolve("grades.json"));
        loadRewards(ranksDir.resolve("rewards.json"));
        loadObjectives(ranksDir.resolve("objectives.json"));
    }

    /**
     * Fills grades from the file, or from the defaults when the file is absent or unreadable.
     */
    private void loadGrades(Path file) {
        // First run: the defaults are kept in memory and also written out, so they can be edited
        // and read back next time.
        if (!Files.exists(file)) {
            grades.addAll(getDefaultGrades());
            saveGrades(file);
            Ranks.LOGGER.info("Generated default grades.json with {} grades", grades.size());
            return;
        }

        try {
            // Expects a top-level JSON array of grade objects, and file order becomes grade order.
            String json = Files.readString(file);
            JsonArray arr = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement elem : arr) {
                grades.add(GradeDefinition.fromJson(elem.getAsJsonObject()));
            }
            Ranks.LOGGER.info("Loaded {} grades from grades.json", grades.size());
        } catch (Exception e) {
            Ranks.LOGGER.error("Failed to load grades.json, using defaults", e);
            grades.clear();
            grades.addAll(getDefaultGrades());
        }
    }

    /**
     * Serialises the current grades in list order as one pretty-printed array, overwriting the
     * file. Write errors are only logged.
     */
    private void saveGrades(Path file) {
        JsonArray arr = new JsonArray();
        for (GradeDefinition grade : grades) {
            arr.add(grade.toJson());
        }
        try {
            Files.writeString(file, GSON.toJson(arr));
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to save grades.json", e);
        }
    }

    private void loadRewards(Path file) {
        // First run writes the built-in reward file shown below.
        if (!Files.exists(file)) {
            saveDefaultRewards(file);
            Ranks.LOGGER.info("Generated default rewards.json");
            return;
        }

        try {
            String json = Files.readString(file);
            // Expects an object whose keys are grade ids and whose values are arrays of command
            // strings. For example, {"rescape": ["give {player} minecraft:iron_ingot 16"]} gives
            // the key rescape a one-element list. Keys are not checked against grades.
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            for (var entry : obj.entrySet()) {
                List<String> cmds = new ArrayList<>();
                for (JsonElement elem : entry.getValue().getAsJsonArray()) {
                    cmds.add(elem.getAsString());
                }
                rewards.put(entry.getKey(), cmds);
            }
            Ranks.LOGGER.info("Loaded rewards for {} grades", rewards.size());
        } catch (Exception e) {
            // Only the error is logged and no default rewards are substituted. Grades without an
            // entry get an empty list from getRewards.
            Ranks.LOGGER.error("Failed to load rewards.json", e);
        }
    }

    /**
     * Writes a fixed starting set with one command for each of six grade ids. The {player} token
     * is stored in the strings exactly as written, and grades not listed here have no rewards.
     */
    private void saveDefaultRewards(Path file) {
        JsonObject obj = new JsonObject();

        JsonArray echoueRewards = new JsonArray();
        echoueRewards.add("give {player} minecraft:bread 16");
        obj.add("echoue", echoueRewards);

        JsonArray rescapeRewards = new JsonArray();
        rescapeRewards.add("give {player} minecraft:iron_ingot 16");
        obj.add("rescape", rescapeRewards);

        JsonArray survivantRewards = new JsonArray();
        survivantRewards.add("give {player} minecraft:diamond 4");
        obj.add("survivant", survivantRewards);

        JsonArray batisseurRewards = new JsonArray();
        batisseurRewards.add("give {player} minecraft:diamond_pickaxe 1");
        obj.add("batisseur", batisseurRewards);

        JsonArray legendeRewards = new JsonArray();
        legendeRewards.add("give {player} minecraft:netherite_ingot 4");
        obj.add("legende", legendeRewards);

        JsonArray mythiqueRewards = new JsonArray();
        mythiqueRewards.add("give {player} minecraft:nether_star 1");
        obj.add("mythique", mythiqueRewards);

        try {
            Files.writeString(file, GSON.toJson(obj));
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to save rewards.json", e);
        }
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter what getGrade,
     * getGradeIndexById and the objective sort see.
     */
    public List<GradeDefinition> getGrades() {
        return grades;
    }

    /**
     * Out-of-range indices, including -1 from getGradeIndexById, fall back to the first grade
     * instead of throwing. For example, getGrade(30) with the thirty default grades returns
     * naufrage. The fallback still needs at least one grade, since get(0) on an empty list throws.
     */
    public GradeDefinition getGrade(int index) {
        if (index < 0 || index >= grades.size()) {
            return grades.get(0);
        }
        return grades.get(index);
    }

    public int getGradeCount() {
        return grades.size();
    }

    /**
     * Linear scan by exact, case-sensitive id. It returns the first match's position, or -1 when
     * no grade has that id; for example, "rescape" gives 2 with the default list.
     */
    public int getGradeIndexById(String id) {
        for (int i = 0; i < grades.size(); i++) {
            if (grades.get(i).id().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unknown ids get an immutable empty list rather than null, so callers can iterate without a
     * check.
     */
    public List<String> getRewards(String gradeId) {
        return rewards.getOrDefault(gradeId, List.of());
    }

    /**
     * Unlike loadGrades, neither branch returns early: defaults and loaded data both reach the
     * sort and index build below.
     */
    private void loadObjectives(Path file) {
        if (!Files.exists(file)) {
            objectives.addAll(getDefaultObjectives());
            // The file is written before sorting, so it keeps the listed default order. With the
            // default grades, the stable sort leaves that order unchanged anyway.
            saveObjectives(file);
            Ranks.LOGGER.info("Generated default objectives.json with {} objectives", objectives.size());
        } else {
            try {
                String json = Files.readString(file);
                // Same array format as grades. Objectives whose grade id is not in grades are
                // still kept and end up last after sorting.
                JsonArray arr = JsonParser.parseString(json).getAsJsonArray();
                for (JsonElement elem : arr) {
                    objectives.add(ObjectiveDefinition.fromJson(elem.getAsJsonObject()));
                }
                Ranks.LOGGER.info("Loaded {} objectives from objectives.json", objectives.size());
            } catch (Exception e) {
                // As with grades, a partial parse is discarded and the defaults are not written
                // back.
                Ranks.LOGGER.error("Failed to load objectives.json, using defaults", e);
                objectives.clear();
                objectives.addAll(getDefaultObjectives());
            }
        }
        // Sorting before indexing makes each per-grade list come out in the same relative order as
        // objectives.
        sortObjectives();
        for (ObjectiveDefinition obj : objectives) {
            // computeIfAbsent creates a grade's list when its first objective arrives. Grades with
            // no objectives get no key, which getObjectivesForGrade turns into an empty list.
            objectivesByGrade.computeIfAbsent(obj.gradeId(), k -> new ArrayList<>()).add(obj);
        }
    }

    /**
     * Orders objectives by their grade's position in grades. List.sort is stable, so objectives of
     * the same grade keep their current relative order. Each comparison scans grades twice. For
     * example, an objective for citoyen (index 17) sorts after one for rescape (index 2), and one
     * whose grade id is missing from grades sorts after both.
     */
    private void sortObjectives() {
        objectives.sort((a, b) -> {
            int ia = getGradeIndexById(a.gradeId());
            int ib = getGradeIndexById(b.gradeId());
            // Mapping -1 to Integer.MAX_VALUE puts unknown grades last rather than first.
            // Integer.compare keeps that large value from overflowing, as subtracting the two
            // indices could.
            if (ia == -1) ia = Integer.MAX_VALUE;
            if (ib == -1) ib = Integer.MAX_VALUE;
            return Integer.compare(ia, ib);
        });
    }

    /**
     * Same format that loadObjectives reads: one array of objective objects, in the current sorted
     * order.
     */
    private void saveObjectives(Path file) {
        JsonArray arr = new JsonArray();
        for (ObjectiveDefinition obj : objectives) {
            arr.add(obj.toJson());
        }
        try {
            Files.writeString(file, GSON.toJson(arr));
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to save objectives.json", e);
        }
    }

    /**
     * For known grades this returns the index's own list. A caller's change to it does not reach
     * objectives and is lost at the next rebuild.
     */
    public List<ObjectiveDefinition> getObjectivesForGrade(String gradeId) {
        return objectivesByGrade.getOrDefault(gradeId, List.of());
    }

    /**
     * Linear scan of the sorted list, so with duplicate ids the one whose grade comes earliest
     * wins. Returns null when nothing matches, so callers must check.
     */
    public ObjectiveDefinition getObjectiveById(String id) {
        for (ObjectiveDefinition obj : objectives) {
            if (obj.id().equals(id)) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Live sorted list. Callers that modify it directly skip the re-sort and leave
     * objectivesByGrade out of step until the next add or remove.
     */
    public List<ObjectiveDefinition> getAllObjectives() {
        return objectives;
    }

    /**
     * Appends the objective, then re-sorts so it lands among its grade's other objectives, after
     * those already there since the sort is stable, then rebuilds the whole index. No id check is
     * made, so adding the same id twice keeps both. The change stays in memory until
     * saveObjectivesToDisk is called.
     */
    public void addObjective(ObjectiveDefinition obj) {
        objectives.add(obj);
        sortObjectives();
        objectivesByGrade.clear();
        for (ObjectiveDefinition o : objectives) {
            objectivesByGrade.computeIfAbsent(o.gradeId(), k -> new ArrayList<>()).add(o);
        }
    }

    /**
     * Removes every objective with the given id. Removal keeps the remaining order, so no re-sort
     * is needed before the index is rebuilt. An unknown id removes nothing but still triggers the
     * rebuild.
     */
    public void removeObjective(String objectiveId) {
        objectives.removeIf(o -> o.id().equals(objectiveId));
        objectivesByGrade.clear();
        for (ObjectiveDefinition obj : objectives) {
            objectivesByGrade.computeIfAbsent(obj.gradeId(), k -> new ArrayList<>()).add(obj);
        }
    }

    /**
     * Writes the in-memory objectives, including run-time additions and removals, to the loaded
     * world's file. Does nothing if load has never run.
     */
    public void saveObjectivesToDisk() {
        if (ranksDir == null) return;
        saveObjectives(ranksDir.resolve("objectives.json"));
    }

    /**
     * Built-in objectives, each tied to a grade by its last argument. They cover ten grade ids,
     * every third default grade from rescape (index 2) to mythique (index 29), and are listed in
     * that grade order. The p-number at the start of each id is the same for all objectives of one
     * grade.
     */
    private static List<ObjectiveDefinition> getDefaultObjectives() {
        List<ObjectiveDefinition> list = new ArrayList<>();
        list.add(new ObjectiveDefinition("p1_spot_surface", "Site d'atterrissage",
                "Avoir choisi un site de base en surface degagee apres le crash, pas dans une caverne", "rescape"));
        list.add(new ObjectiveDefinition("p1_closed_shelter", "Abri ferme",
                "Avoir un abri ferme avec murs, toit et porte", "rescape"));
        list.add(new ObjectiveDefinition("p1_bed_chest", "Lit et coffre",
                "Avoir un lit et un espace de stockage dans l'abri", "rescape"));
        list.add(new ObjectiveDefinition("p1_food_source", "Source de nourriture",
                "Avoir une source de nourriture stable (ferme ou elevage)", "rescape"));
        list.add(new ObjectiveDefinition("p1_craft_station", "Espace de craft",
                "Avoir un etabli et un four accessibles", "rescape"));
        list.add(new ObjectiveDefinition("p2_real_house", "Maison habitable",
                "Avoir une maison fermee et habitable avec au moins 2 pieces", "defricheur"));
        list.add(new ObjectiveDefinition("p2_access_path", "Chemin d'acces",
                "Avoir un chemin d'acces lisible depuis l'exterieur", "defricheur"));
        list.add(new ObjectiveDefinition("p2_exterior_lighting", "Eclairage exterieur",
                "Eclairer les abords immediats de la maison", "defricheur"));
        list.add(new ObjectiveDefinition("p2_defined_zone", "Zone delimitee",
                "Delimiter clairement les limites de sa propriete", "defricheur"));
        list.add(new ObjectiveDefinition("p2_organized_storage", "Stockage organise",
                "Avoir un stockage range et accessible, pas de coffres en vrac", "defricheur"));
        list.add(new ObjectiveDefinition("p2_clean_surroundings", "Abords propres",
                "Nettoyer les abords (pas de blocs casses, trous, terre en vrac)", "defricheur"));
        list.add(new ObjectiveDefinition("p2_no_temp_builds", "Pas de temporaire",
                "Retirer toute construction temporaire ou echafaudage abandonne", "defricheur"));
        list.add(new ObjectiveDefinition("p3_surplus_production", "Surplus echangeable",
                "Avoir au moins une production qui genere un surplus echangeable", "eclaireur"));
        list.add(new ObjectiveDefinition("p3_interior_deco", "Interieur decore",
                "Decorer l'interieur de la maison (pas de murs vides)", "eclaireur"));
        list.add(new ObjectiveDefinition("p3_exterior_amenag", "Exterieur amenage",
                "Amenager l'exterieur (jardin, chemin decore, mobilier)", "eclaireur"));
        list.add(new ObjectiveDefinition("p3_trade_area", "Zone d'echange",
                "Creer une zone de depot ou d'echange accessible aux autres joueurs", "eclaireur"));
        list.add(new ObjectiveDefinition("p3_first_trade", "Premier echange",
                "Avoir realise au moins un echange avec un autre joueur", "eclaireur"));
        list.add(new ObjectiveDefinition("p3_road_connection", "Premiere energie cinetique",
                "Avoir mis en place une premiere source d'energie cinetique Create (roue hydraulique, moteur a vapeur...)", "eclaireur"));
        list.add(new ObjectiveDefinition("p4_workshop", "Garage atelier",
                "Avoir un batiment dedie pour le garage, l'atelier et les premieres machines Create", "architecte"));
        list.add(new ObjectiveDefinition("p4_machine_buildings", "Batiments de machines",
                "Avoir un batiment dedie pour chaque type de machine principale", "architecte"));
        list.add(new ObjectiveDefinition("p4_clean_wiring", "Transmissions integrees",
                "Cacher ou integrer les axes, courroies et conduits (rien en plein air)", "architecte"));
        list.add(new ObjectiveDefinition("p4_pathways", "Circulation interne",
                "Avoir des chemins de circulation clairs entre les batiments", "architecte"));
        list.add(new ObjectiveDefinition("p4_landscape_respect", "Relief respecte",
                "Les constructions respectent le relief naturel (pas de terrain aplati brutalement)", "architecte"));
        list.add(new ObjectiveDefinition("p4_signage", "Signalisation interne",
                "Ajouter des panneaux ou signalisation lisible dans la base", "architecte"));
        list.add(new ObjectiveDefinition("p4_coherent_style", "Style coherent",
                "La base a un style architectural coherent", "architecte"));
        list.add(new ObjectiveDefinition("p4_landscape_integration", "Integration paysagere",
                "Les batiments sont integres au paysage (vegetation, transitions)", "architecte"));
        list.add(new ObjectiveDefinition("p5_shop", "Magasin amenage",
                "Avoir un magasin accessible et amenage pour les autres joueurs", "commercant"));
        list.add(new ObjectiveDefinition("p5_product_display", "Produits presentes",
                "Les produits sont presentes de facon lisible (panneaux, vitrines)", "commercant"));
        list.add(new ObjectiveDefinition("p5_maintained_roads", "Routes entretenues",
                "Les routes autour de la base sont propres et entretenues", "commercant"));
        list.add(new ObjectiveDefinition("p5_train", "Vehicule fonctionnel",
                "Avoir un vehicule Create qui roule et se conduit", "commercant"));
        list.add(new ObjectiveDefinition("p5_rail_quality", "Garage amenage",
                "Avoir un garage pour ranger et entretenir son vehicule", "commercant"));
        list.add(new ObjectiveDefinition("p5_supply_chain", "Chaine de production",
                "Avoir une chaine de production organisee (matiere → produit fini)", "commercant"));
        list.add(new ObjectiveDefinition("p5_station", "Station de rechargement",
                "Avoir une station de rechargement ou un parking amenage pour les vehicules", "commercant"));
        list.add(new ObjectiveDefinition("p5_station_signage", "Signalisation station",
                "La station ou le parking a une signalisation claire (places, acces, panneaux)", "commercant"));
        list.add(new ObjectiveDefinition("p6_connect_bases", "Liaison inter-bases",
                "Relier sa base a au moins une autre base par route ou voie ferree", "citoyen"));
        list.add(new ObjectiveDefinition("p6_road_network", "Reseau routier propre",
                "Avoir des routes propres reliant les batiments et la sortie vers le reseau", "citoyen"));
        list.add(new ObjectiveDefinition("p6_clean_perimeter", "Perimetre propre",
                "Les 50 blocs autour de la base sont propres et entretenus", "citoyen"));
        list.add(new ObjectiveDefinition("p6_rail_maintenance", "Entretien voies et vehicules",
                "Entretenir correctement voies ferrees, routes et vehicules (rien de casse ou d'abandonne)", "citoyen"));
        list.add(new ObjectiveDefinition("p6_road_signage", "Signalisation routiere",
                "Ajouter une signalisation aux croisements, gares et acces", "citoyen"));
        list.add(new ObjectiveDefinition("p6_terrain_repair", "Terrain repare",
                "Reparer le terrain abime autour des voies et routes", "citoyen"));
        list.add(new ObjectiveDefinition("p6_public_building", "Batiment public",
                "Construire un batiment public utile pour la communaute", "citoyen"));
        list.add(new ObjectiveDefinition("p6_common_road", "Axe commun",
                "Construire ou ameliorer un axe commun du serveur (route ou voie ferree)", "citoyen"));
        list.add(new ObjectiveDefinition("p7_logistics_system", "Logistique multimodale",
                "Mettre en place une logistique automatisee (route, rail et air : tri, transport, distribution)", "magistrat"));
        list.add(new ObjectiveDefinition("p7_help_newcomers", "Aider les nouveaux",
                "Aider activement au moins 2 nouveaux joueurs a s'installer", "magistrat"));
        list.add(new ObjectiveDefinition("p7_multi_production", "Productions multiples",
                "Avoir au moins 3 lignes de production differentes", "magistrat"));
        list.add(new ObjectiveDefinition("p7_organize_event", "Evenement communautaire",
                "Organiser un evenement communautaire (course de vehicules, marche, concours)", "magistrat"));
        list.add(new ObjectiveDefinition("p7_network_maintenance", "Maintenance d'axe",
                "Prendre en charge la maintenance d'un axe commun (route, rail ou ligne aerienne)", "magistrat"));
        list.add(new ObjectiveDefinition("p7_advanced_signage", "Signalisation avancee",
                "Mettre en place une signalisation avancee (cartes, plans, directions)", "magistrat"));
        list.add(new ObjectiveDefinition("p7_major_infrastructure", "Infrastructure majeure",
                "Realiser une infrastructure majeure (gare centrale, garage central, pont, hangar)", "magistrat"));
        list.add(new ObjectiveDefinition("p7_area_beautification", "Embellissement zone",
                "Embellir une zone commune du serveur", "magistrat"));
        list.add(new ObjectiveDefinition("p8_community_project", "Projet communautaire",
                "Lancer et mener un projet communautaire impliquant d'autres joueurs", "senateur"));
        list.add(new ObjectiveDefinition("p8_multi_base_network", "Reseau multi-bases",
                "Avoir au moins 2 bases connectees par un reseau fonctionnel (route, rail ou air)", "senateur"));
        list.add(new ObjectiveDefinition("p8_teaching", "Former des joueurs",
                "Former d'autres joueurs aux mecaniques du serveur", "senateur"));
        list.add(new ObjectiveDefinition("p8_logistics_hub", "Hub logistique",
                "Creer un hub logistique ou commercial centralise et accessible", "senateur"));
        list.add(new ObjectiveDefinition("p8_rail_extension", "Extension du reseau",
                "Etendre le reseau (route, rail ou air) vers une zone non desservie", "senateur"));
        list.add(new ObjectiveDefinition("p8_quality_standards", "Standards qualite",
                "Toutes les constructions respectent un standard de qualite", "senateur"));
        list.add(new ObjectiveDefinition("p8_mentor_program", "Mentorat",
                "Mettre en place un accompagnement regulier pour les joueurs en progression", "senateur"));
        list.add(new ObjectiveDefinition("p8_infrastructure_plan", "Plan d'infrastructure",
                "Proposer et realiser un plan d'infrastructure pour une zone", "senateur"));
        list.add(new ObjectiveDefinition("p9_network_audit", "Audit du reseau",
                "Realiser un audit du reseau de transport et corriger les problemes identifies", "chancelier"));
        list.add(new ObjectiveDefinition("p9_regional_planning", "Planification regionale",
                "Coordonner le developpement d'une region avec les joueurs concernes", "chancelier"));
        list.add(new ObjectiveDefinition("p9_showcase_base", "Base vitrine",
                "Avoir une base exemplaire pouvant servir de modele", "chancelier"));
        list.add(new ObjectiveDefinition("p9_urban_planning", "Planification urbaine",
                "Concevoir un plan d'urbanisme pour une zone (rues, lots, voies, espace aerien)", "chancelier"));
        list.add(new ObjectiveDefinition("p9_intermodal_hub", "Hub intermodal",
                "Creer un hub connectant plusieurs modes de transport (route, rail, air)", "chancelier"));
        list.add(new ObjectiveDefinition("p9_documentation", "Documentation",
                "Creer ou maintenir une documentation utile pour le serveur", "chancelier"));
        list.add(new ObjectiveDefinition("p9_legacy_project", "Projet structurant",
                "Realiser un projet qui structure durablement le serveur", "chancelier"));
        list.add(new ObjectiveDefinition("p9_new_player_zone", "Zone accueil",
                "Creer ou ameliorer une zone d'accueil pour les nouveaux joueurs", "chancelier"));
        list.add(new ObjectiveDefinition("p10_monument", "Monument emblematique",
                "Construire un monument, un aeronef ou un vehicule symbolique majeur, visible de loin", "mythique"));
        list.add(new ObjectiveDefinition("p10_full_network", "Reseau complet",
                "Toutes les bases et infrastructures sont connectees proprement (route, rail, air)", "mythique"));
        list.add(new ObjectiveDefinition("p10_community_recognition", "Reconnaissance",
                "Etre reconnu par la communaute pour ses contributions", "mythique"));
        list.add(new ObjectiveDefinition("p10_server_impact", "Impact serveur",
                "Avoir realise au moins 3 projets majeurs beneficiant au serveur", "mythique"));
        list.add(new ObjectiveDefinition("p10_complete_logistics", "Logistique complete",
                "Avoir un systeme logistique complet (route, rail, air : production, stockage, transport, distribution)", "mythique"));
        list.add(new ObjectiveDefinition("p10_world_beautification", "Embellissement monde",
                "Avoir contribue a l'embellissement de 3+ zones communes", "mythique"));
        list.add(new ObjectiveDefinition("p10_lasting_legacy", "Heritage durable",
                "Avoir laisse une empreinte permanente et positive sur le serveur", "mythique"));
        list.add(new ObjectiveDefinition("p10_inspire_others", "Inspirer les autres",
                "Avoir inspire au moins 3 joueurs a atteindre un palier superieur", "mythique"));
        return list;
    }

    /**
     * Built-in progression in which list position is the grade index: naufrage is 0, and is also
     * getGrade's fallback, while mythique is 29. These ids are the ones the default objectives and
     * rewards refer to. From the fifth argument on, each numeric value stays the same or grows
     * from one grade to the next, and naufrage has zero in all of them.
     */
    private static List<GradeDefinition> getDefaultGrades() {
        List<GradeDefinition> list = new ArrayList<>();
        list.add(new GradeDefinition("naufrage", "Naufrage", 1, 0x888888, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        list.add(new GradeDefinition("echoue", "Echoue", 1, 0x888888, 1, 1, 50, 100, 500, 10, 0, 5, 0, 0, 0, 10, 0));
        list.add(new GradeDefinition("rescape", "Rescape", 2, 0x55FF55, 3, 2, 200, 400, 2000, 30, 5, 15, 0, 0, 0, 30, 1));
        list.add(new GradeDefinition("survivant", "Survivant", 2, 0x55FF55, 5, 3, 500, 1000, 5000, 80, 15, 40, 100, 0, 0, 60, 2));
        list.add(new GradeDefinition("cueilleur", "Cueilleur", 3, 0x55FFFF, 8, 4, 1000, 2000, 10000, 150, 40, 80, 300, 0, 1, 100, 4));
        list.add(new GradeDefinition("defricheur", "Defricheur", 3, 0x55FFFF, 12, 6, 2000, 4000, 20000, 250, 80, 150, 600, 0, 3, 160, 6));
        list.add(new GradeDefinition("explorateur", "Explorateur", 4, 0xFFFF55, 15, 8, 3500, 6000, 35000, 400, 120, 250, 1000, 0, 5, 250, 10));
        list.add(new GradeDefinition("voyageur", "Voyageur", 4, 0xFFFF55, 20, 10, 5000, 9000, 55000, 550, 180, 350, 1800, 0, 8, 400, 15));
        list.add(new GradeDefinition("eclaireur", "Eclaireur", 4, 0xFFFF55, 27, 13, 7500, 13000, 80000, 750, 250, 500, 3000, 0, 12, 600, 20));
        list.add(new GradeDefinition("batisseur", "Batisseur", 5, 0xFFAA00, 30, 15, 12000, 18000, 100000, 1000, 350, 700, 5000, 0, 18, 800, 30));
        list.add(new GradeDefinition("artisan", "Artisan", 5, 0xFFAA00, 40, 18, 18000, 25000, 130000, 1500, 500, 1000, 8000, 0, 25, 1000, 40));
        list.add(new GradeDefinition("architecte", "Architecte", 5, 0xFFAA00, 55, 22, 28000, 35000, 170000, 2200, 700, 1400, 12000, 0, 35, 1300, 55));
        list.add(new GradeDefinition("apprenti_marchand", "Apprenti Marchand", 6, 0x5555FF, 60, 25, 35000, 45000, 200000, 3000, 900, 1800, 20000, 0, 50, 1600, 70));
        list.add(new GradeDefinition("negociant", "Negociant", 6, 0x5555FF, 75, 30, 45000, 55000, 240000, 3800, 1200, 2300, 35000, 0, 75, 2000, 90));
        list.add(new GradeDefinition("commercant", "Commercant", 6, 0x5555FF, 90, 35, 55000, 70000, 280000, 4800, 1500, 2800, 55000, 0, 100, 2500, 110));
        list.add(new GradeDefinition("resident", "Resident", 7, 0xAA00AA, 100, 40, 70000, 85000, 330000, 5500, 1800, 3500, 75000, 0, 130, 3000, 140));
        list.add(new GradeDefinition("habitant", "Habitant", 7, 0xAA00AA, 120, 48, 85000, 100000, 380000, 6500, 2200, 4200, 100000, 0, 170, 3600, 175));
        list.add(new GradeDefinition("citoyen", "Citoyen", 7, 0xAA00AA, 140, 55, 100000, 120000, 440000, 7500, 2700, 5000, 130000, 0, 210, 4200, 215));
        list.add(new GradeDefinition("intendant", "Intendant", 8, 0xFF55FF, 150, 60, 120000, 140000, 500000, 8500, 3200, 5800, 170000, 0, 260, 5000, 260));
        list.add(new GradeDefinition("conseiller", "Conseiller", 8, 0xFF55FF, 180, 70, 145000, 165000, 580000, 10000, 3800, 6800, 220000, 0, 320, 6000, 320));
        list.add(new GradeDefinition("magistrat", "Magistrat", 8, 0xFF55FF, 210, 80, 175000, 200000, 670000, 12000, 4500, 8000, 280000, 0, 400, 7200, 400));
        list.add(new GradeDefinition("notable", "Notable", 9, 0xFF5555, 220, 85, 200000, 230000, 750000, 14000, 5200, 9500, 350000, 0, 480, 8500, 480));
        list.add(new GradeDefinition("dignitaire", "Dignitaire", 9, 0xFF5555, 260, 95, 240000, 275000, 870000, 16500, 6000, 11000, 450000, 0, 580, 10000, 580));
        list.add(new GradeDefinition("senateur", "Senateur", 9, 0xFF5555, 300, 110, 280000, 320000, 1000000, 19000, 7000, 13000, 550000, 0, 700, 12000, 700));
        list.add(new GradeDefinition("gouverneur", "Gouverneur", 10, 0xFFD700, 320, 120, 320000, 370000, 1150000, 22000, 8000, 15000, 700000, 0, 850, 14000, 850));
        list.add(new GradeDefinition("regent", "Regent", 10, 0xFFD700, 400, 140, 400000, 450000, 1400000, 27000, 10000, 18500, 900000, 0, 1050, 17000, 1050));
        list.add(new GradeDefinition("chancelier", "Chancelier", 10, 0xFFD700, 480, 160, 480000, 540000, 1700000, 32000, 12000, 22000, 1150000, 0, 1300, 20000, 1300));
        list.add(new GradeDefinition("patriarche", "Patriarche", 10, 0xFFD700, 500, 175, 550000, 620000, 2000000, 38000, 14000, 26000, 1400000, 0, 1600, 24000, 1600));
        list.add(new GradeDefinition("legende", "Legende", 10, 0xFFD700, 700, 220, 750000, 850000, 2800000, 50000, 20000, 35000, 2000000, 0, 2200, 32000, 2200));
        list.add(new GradeDefinition("mythique", "Mythique", 10, 0xFFD700, 1000, 300, 1000000, 1200000, 4000000, 70000, 30000, 50000, 3000000, 0, 3000, 45000, 3000));
        return list;
    }
}
