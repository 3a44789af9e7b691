/*
 * Registers every game test of the flowline namespace with NeoForge in two stages that share one
 * list. When the class is first used, the static block calls test once per case. Each call wraps a
 * test method as a Consumer, queues it in a deferred test-function register, and records its id,
 * structure and tick limit in TESTS. register must then be given the mod event bus: it attaches
 * the deferred register, so the functions reach the TEST_FUNCTION registry, and it adds a
 * listener. When RegisterGameTestsEvent fires, registerTests turns each recorded entry into a test
 * instance that finds its function through the shared id.
 */
package com.fendedor.flowline.test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static state. Java runs the static block on first use of the class, so FUNCTIONS and
 * TESTS are already full before register or registerTests reads them.
 */
public final class FlowlineTests {

    /**
     * Queues the wrapped test bodies under the flowline namespace, so a name such as
     * curvedatagametests.newidsneverrepeat becomes the function key
     * flowline:curvedatagametests.newidsneverrepeat. Nothing queued here reaches the registry until
     * register attaches this to the bus.
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "flowline");

    /**
     * Keeps the cases in the order the static block lists them, and registerTests walks it in that
     * order. Each element mirrors one function queued in FUNCTIONS. The two collections stay in
     * step only because test writes to both in the same call.
     */
    private static final List<Entry> TESTS = new ArrayList<>();

    static {
        // Each name is the lowercased test class name, a dot, then the lowercased method name.
        // That keeps it a valid lowercase resource path and unique across classes. The third
        // argument is the structure id as text. The last is the tick limit: at 20 ticks per
        // second, 20 gives a case one second of game time before it fails by timing out.
        // The first cases use the empty structure, and three of them get 100 ticks, five seconds,
        // instead of 20.
        test("curvedatagametests.curvedataroundtripsexactly", CurveDataGameTests::curveDataRoundTripsExactly, "flowline:empty", 100);
        test("curvedatagametests.newidsneverrepeat", CurveDataGameTests::newIdsNeverRepeat, "flowline:empty", 20);
        test("curvedatagametests.removinganchorednodereturnsupgrades", CurveDataGameTests::removingAnchoredNodeReturnsUpgrades, "flowline:empty", 100);
        test("curvedatagametests.detachingdropstheendsupgrades", CurveDataGameTests::detachingDropsTheEndsUpgrades, "flowline:empty", 100);
        test("curvedatagametests.legacycurvearchiveisuntouched", CurveDataGameTests::legacyCurveArchiveIsUntouched, "flowline:empty", 20);
        // From here most cases load flowline:curve instead of flowline:empty, each with 100 ticks.
        // registerTests only parses the string, so a misspelled structure id surfaces when the
        // test runs, not here.
        test("curveeditgametests.placechargesandbuilds", CurveEditGameTests::placeChargesAndBuilds, "flowline:curve", 100);
        test("curveeditgametests.placeendingonanedgesplitsit", CurveEditGameTests::placeEndingOnAnEdgeSplitsIt, "flowline:curve", 100);
        test("curveeditgametests.placewithoutenoughpipestakesnothing", CurveEditGameTests::placeWithoutEnoughPipesTakesNothing, "flowline:curve", 100);
        test("curveeditgametests.placetoofarisrefused", CurveEditGameTests::placeTooFarIsRefused, "flowline:curve", 100);
        test("curveeditgametests.placethroughblockisrefused", CurveEditGameTests::placeThroughBlockIsRefused, "flowline:curve", 100);
        test("curveeditgametests.placeonotherpipetypeisrefused", CurveEditGameTests::placeOnOtherPipeTypeIsRefused, "flowline:curve", 100);
        test("curveeditgametests.deniedplacementtakesnothing", CurveEditGameTests::deniedPlacementTakesNothing, "flowline:curve", 100);
        test("curveeditgametests.breakdropsthepipes", CurveEditGameTests::breakDropsThePipes, "flowline:curve", 100);
        test("curveeditgametests.breakdropsendupgrades", CurveEditGameTests::breakDropsEndUpgrades, "flowline:curve", 100);
        test("curveeditgametests.creativebreakgivesnothing", CurveEditGameTests::creativeBreakGivesNothing, "flowline:curve", 100);
        test("curveeditgametests.removemiddlenodemergesedges", CurveEditGameTests::removeMiddleNodeMergesEdges, "flowline:curve", 100);
        test("curveeditgametests.removejointisrefused", CurveEditGameTests::removeJointIsRefused, "flowline:curve", 100);
        // Same curve structure and 100 tick limit as the other edit cases; only the registered
        // name and method differ.
        test("curveeditgametests.insertsplitsanedge", CurveEditGameTests::insertSplitsAnEdge, "flowline:curve", 100);
        test("curveeditgametests.insertoutsidetheedgeisrefused", CurveEditGameTests::insertOutsideTheEdgeIsRefused, "flowline:curve", 100);
        test("curveeditgametests.translatereshapestouchingedges", CurveEditGameTests::translateReshapesTouchingEdges, "flowline:curve", 100);
        test("curveeditgametests.translateoffthefacedetaches", CurveEditGameTests::translateOffTheFaceDetaches, "flowline:curve", 100);
        test("curveeditgametests.forcejointgrowsthejoint", CurveEditGameTests::forceJointGrowsTheJoint, "flowline:curve", 100);
        test("curveeditgametests.curvedendopensthesamescreen", CurveEditGameTests::curvedEndOpensTheSameScreen, "flowline:curve", 100);
        test("curveeditgametests.curvedendacceptsupgradeslikeaside", CurveEditGameTests::curvedEndAcceptsUpgradesLikeASide, "flowline:curve", 100);
        test("curveeditgametests.cycleendtogglesextract", CurveEditGameTests::cycleEndTogglesExtract, "flowline:curve", 100);
        test("curveeditgametests.curvedendmenucloseswhenendgoes", CurveEditGameTests::curvedEndMenuClosesWhenEndGoes, "flowline:curve", 100);
        test("curveeditgametests.filtercardworksoncurvedends", CurveEditGameTests::filterCardWorksOnCurvedEnds, "flowline:curve", 100);
        test("curveeditgametests.placeextendsanend", CurveEditGameTests::placeExtendsAnEnd, "flowline:curve", 100);
        test("curveeditgametests.paintinganedgesplitsthenetwork", CurveEditGameTests::paintingAnEdgeSplitsTheNetwork, "flowline:curve", 100);
        // Although it belongs to the edit group, this case runs in the empty structure with the
        // shorter 20 tick limit.
        test("curveeditgametests.curvepaintpayloadroundtrips", CurveEditGameTests::curvePaintPayloadRoundTrips, "flowline:empty", 20);
        // Geometry cases run in the empty structure with 20 ticks, except two that follow, which
        // get 100.
        test("curvegeometrygametests.obbaabbtouchingfaceisnotoverlap", CurveGeometryGameTests::obbAabbTouchingFaceIsNotOverlap, "flowline:empty", 20);
        test("curvegeometrygametests.obbseparatesdiagonalcorner", CurveGeometryGameTests::obbSeparatesDiagonalCorner, "flowline:empty", 20);
        test("curvegeometrygametests.obbobbparallelneighbours", CurveGeometryGameTests::obbObbParallelNeighbours, "flowline:empty", 20);
        test("curvegeometrygametests.obbrayhitsfromoutsideandinside", CurveGeometryGameTests::obbRayHitsFromOutsideAndInside, "flowline:empty", 20);
        test("curvegeometrygametests.framesstraightalongxuseup", CurveGeometryGameTests::framesStraightAlongXUseUp, "flowline:empty", 20);
        test("curvegeometrygametests.framesverticalusez", CurveGeometryGameTests::framesVerticalUseZ, "flowline:empty", 20);
        test("curvegeometrygametests.framesstayperpendicular", CurveGeometryGameTests::framesStayPerpendicular, "flowline:empty", 100);
        test("curvegeometrygametests.framesendsmatchblockaxes", CurveGeometryGameTests::framesEndsMatchBlockAxes, "flowline:empty", 100);
        test("curvegeometrygametests.edgeboxescoversegments", CurveGeometryGameTests::edgeBoxesCoverSegments, "flowline:empty", 20);
        // Still the empty structure with one second, like most geometry cases.
        test("curvegeometrygametests.curvepackagehasnominecrafttypes", CurveGeometryGameTests::curvePackageHasNoMinecraftTypes, "flowline:empty", 20);
        test("curvegeometrygametests.obbvoxelscoverthebox", CurveGeometryGameTests::obbVoxelsCoverTheBox, "flowline:empty", 20);
        // The graph cases use the empty structure; only one of them gets 100 ticks.
        test("curvegraphgametests.graphindexesandforgetsedges", CurveGraphGameTests::graphIndexesAndForgetsEdges, "flowline:empty", 20);
        test("curvegraphgametests.boxesnearskipsfaredges", CurveGraphGameTests::boxesNearSkipsFarEdges, "flowline:empty", 20);
        test("curvegraphgametests.raycastpicksnearestedge", CurveGraphGameTests::raycastPicksNearestEdge, "flowline:empty", 20);
        test("curvegraphgametests.removingconnectednodefails", CurveGraphGameTests::removingConnectedNodeFails, "flowline:empty", 20);
        test("curvegraphgametests.exitdirectionpointsawayfromnode", CurveGraphGameTests::exitDirectionPointsAwayFromNode, "flowline:empty", 100);
        // Grid cases use the empty structure with 20 ticks, apart from one that follows with 100.
        test("curvegridgametests.gridcountsmatchthetables", CurveGridGameTests::gridCountsMatchTheTables, "flowline:empty", 20);
        test("curvegridgametests.gridmodescycleinorder", CurveGridGameTests::gridModesCycleInOrder, "flowline:empty", 20);
        test("curvegridgametests.griddropscandidatesinsideblocks", CurveGridGameTests::gridDropsCandidatesInsideBlocks, "flowline:empty", 20);
        test("curvegridgametests.gridpicksnearesttothecrosshair", CurveGridGameTests::gridPicksNearestToTheCrosshair, "flowline:empty", 20);
        test("curvegridgametests.targetprefersnodesthenedges", CurveGridGameTests::targetPrefersNodesThenEdges, "flowline:empty", 20);
        test("curvegridgametests.curvedmodeclaimstheusekey", CurveGridGameTests::curvedModeClaimsTheUseKey, "flowline:empty", 20);
        test("curvegridgametests.drawingaddsthenfinishes", CurveGridGameTests::drawingAddsThenFinishes, "flowline:empty", 20);
        test("curvegridgametests.leftclickbreakspointededges", CurveGridGameTests::leftClickBreaksPointedEdges, "flowline:empty", 20);
        test("curvegridgametests.endsopenlikesides", CurveGridGameTests::endsOpenLikeSides, "flowline:empty", 20);
        test("curvegridgametests.resulttextfollowstheserver", CurveGridGameTests::resultTextFollowsTheServer, "flowline:empty", 20);
        // The only grid case given 100 ticks, five times the limit of its neighbours.
        test("curvegridgametests.previewflagswhattheserverwould", CurveGridGameTests::previewFlagsWhatTheServerWould, "flowline:empty", 100);
        test("curvegridgametests.firstleftclickbreaks", CurveGridGameTests::firstLeftClickBreaks, "flowline:empty", 20);
        // Mesh cases use the empty structure, with 100 ticks on two of them and 20 on the rest.
        test("curvemeshgametests.straighttubehastheblockpipeprofile", CurveMeshGameTests::straightTubeHasTheBlockPipeProfile, "flowline:empty", 20);
        test("curvemeshgametests.tubequadsfaceoutwards", CurveMeshGameTests::tubeQuadsFaceOutwards, "flowline:empty", 100);
        test("curvemeshgametests.endstylesaddtheirpieces", CurveMeshGameTests::endStylesAddTheirPieces, "flowline:empty", 20);
        test("curvemeshgametests.jointisaframedglassbox", CurveMeshGameTests::jointIsAFramedGlassBox, "flowline:empty", 20);
        test("curvemeshgametests.meshcacherebuildsonlychangededges", CurveMeshGameTests::meshCacheRebuildsOnlyChangedEdges, "flowline:empty", 20);
        test("curvemeshgametests.chainpiecesmeetattheirnode", CurveMeshGameTests::chainPiecesMeetAtTheirNode, "flowline:empty", 100);
        test("curvemeshgametests.meshcachejoinsbentedges", CurveMeshGameTests::meshCacheJoinsBentEdges, "flowline:empty", 20);
        // Network cases load the curve structure and get longer limits: 300 ticks is fifteen
        // seconds, and two of the following get 400, twenty seconds.
        test("curvenetworkgametests.singleextractdrivesthecurvedline", CurveNetworkGameTests::singleExtractDrivesTheCurvedLine, "flowline:curve", 300);
        test("curvenetworkgametests.curvedenddeliversonceitsblockstartsexposingahandler", CurveNetworkGameTests::curvedEndDeliversOnceItsBlockStartsExposingAHandler, "flowline:curve", 300);
        // Unlike its neighbours, this network case has only 20 ticks in the curve structure.
        test("curvenetworkgametests.pipefaceturnsintoapipeconnection", CurveNetworkGameTests::pipeFaceTurnsIntoAPipeConnection, "flowline:curve", 20);
        test("curvenetworkgametests.curveddistancecountsthelength", CurveNetworkGameTests::curvedDistanceCountsTheLength, "flowline:curve", 300);
        // One of the two network cases given 400 ticks, the longest limit in this group.
        test("curvenetworkgametests.removededgestopstheflow", CurveNetworkGameTests::removedEdgeStopsTheFlow, "flowline:curve", 400);
        test("curvenetworkgametests.curvedendextractsintoblockpipes", CurveNetworkGameTests::curvedEndExtractsIntoBlockPipes, "flowline:curve", 300);
        test("curvenetworkgametests.fluidflowsthroughthecurvedline", CurveNetworkGameTests::fluidFlowsThroughTheCurvedLine, "flowline:curve", 300);
        test("curvenetworkgametests.curvedendextractsfluidintoblockpipes", CurveNetworkGameTests::curvedEndExtractsFluidIntoBlockPipes, "flowline:curve", 300);
        test("curvenetworkgametests.energyflowsthroughthecurvedline", CurveNetworkGameTests::energyFlowsThroughTheCurvedLine, "flowline:curve", 300);
        test("curvenetworkgametests.curvedendextractsenergyintoblockpipes", CurveNetworkGameTests::curvedEndExtractsEnergyIntoBlockPipes, "flowline:curve", 300);
        test("curvenetworkgametests.universalcurvecarriesitemsfluidandenergy", CurveNetworkGameTests::universalCurveCarriesItemsFluidAndEnergy, "flowline:curve", 300);
        test("curvenetworkgametests.curvedendfollowsredstone", CurveNetworkGameTests::curvedEndFollowsRedstone, "flowline:curve", 400);
        // A shorter 100 tick limit than the surrounding network cases.
        test("curvenetworkgametests.unloadedcurvedendisskipped", CurveNetworkGameTests::unloadedCurvedEndIsSkipped, "flowline:curve", 100);
        test("curvenetworkgametests.curvednetworksstayapart", CurveNetworkGameTests::curvedNetworksStayApart, "flowline:curve", 300);
        // Rules cases return to the empty structure with one second each.
        test("curverulesgametests.jointradiusfollowstherules", CurveRulesGameTests::jointRadiusFollowsTheRules, "flowline:empty", 20);
        test("curverulesgametests.endortransitionflag", CurveRulesGameTests::endOrTransitionFlag, "flowline:empty", 20);
        test("curverulesgametests.nodeinjointusessquaredradius", CurveRulesGameTests::nodeInJointUsesSquaredRadius, "flowline:empty", 20);
        test("curverulesgametests.angleruleshold", CurveRulesGameTests::angleRulesHold, "flowline:empty", 20);
        test("curverulesgametests.onfaceruleshold", CurveRulesGameTests::onFaceRulesHold, "flowline:empty", 20);
        test("curverulesgametests.reachaddsoneblock", CurveRulesGameTests::reachAddsOneBlock, "flowline:empty", 20);
        test("curverulesgametests.costplanrefundsandcharges", CurveRulesGameTests::costPlanRefundsAndCharges, "flowline:empty", 20);
        test("curverulesgametests.validateacceptsfreeedge", CurveRulesGameTests::validateAcceptsFreeEdge, "flowline:empty", 20);
        test("curverulesgametests.validaterejectsedgethroughblock", CurveRulesGameTests::validateRejectsEdgeThroughBlock, "flowline:empty", 20);
        test("curverulesgametests.edgerestingonblocksisallowed", CurveRulesGameTests::edgeRestingOnBlocksIsAllowed, "flowline:empty", 20);
        test("curverulesgametests.validaterejectscrossingpipes", CurveRulesGameTests::validateRejectsCrossingPipes, "flowline:empty", 20);
        test("curverulesgametests.validaterejectssamedirectionbranch", CurveRulesGameTests::validateRejectsSameDirectionBranch, "flowline:empty", 20);
        test("curverulesgametests.validaterejectsnodeinjoint", CurveRulesGameTests::validateRejectsNodeInJoint, "flowline:empty", 20);
        test("curverulesgametests.validaterejectsfloatingattachment", CurveRulesGameTests::validateRejectsFloatingAttachment, "flowline:empty", 20);
        // Sync cases mostly run in the empty structure.
        test("curvesyncgametests.curvepayloadsroundtrip", CurveSyncGameTests::curvePayloadsRoundTrip, "flowline:empty", 20);
        test("curvesyncgametests.edgechunkscoveritsboxes", CurveSyncGameTests::edgeChunksCoverItsBoxes, "flowline:empty", 20);
        // The one sync case that loads the curve structure, still with only 20 ticks.
        test("curvesyncgametests.syncqueueschangededges", CurveSyncGameTests::syncQueuesChangedEdges, "flowline:curve", 20);
        test("curvesyncgametests.clientstoreforgetsafterlastchunk", CurveSyncGameTests::clientStoreForgetsAfterLastChunk, "flowline:empty", 20);
        // World cases all load the curve structure. Most get 60 ticks, three seconds; three get
        // 100 and two get 400.
        test("curveworldgametests.blockplacedinthecurvebreaksit", CurveWorldGameTests::blockPlacedInTheCurveBreaksIt, "flowline:curve", 60);
        test("curveworldgametests.silentblockchangebreakscurves", CurveWorldGameTests::silentBlockChangeBreaksCurves, "flowline:curve", 60);
        test("curveworldgametests.itemslandoncurvedpipes", CurveWorldGameTests::itemsLandOnCurvedPipes, "flowline:curve", 100);
        test("curveworldgametests.blockbesidethecurvekeepsit", CurveWorldGameTests::blockBesideTheCurveKeepsIt, "flowline:curve", 60);
        // 400 ticks, twenty seconds, the same as the next case and the longest in this group.
        test("curveworldgametests.pipefacelinksurvivespiperemoval", CurveWorldGameTests::pipeFaceLinkSurvivesPipeRemoval, "flowline:curve", 400);
        test("curveworldgametests.endkeepsitssettingswhenthechestgoes", CurveWorldGameTests::endKeepsItsSettingsWhenTheChestGoes, "flowline:curve", 400);
        test("curveworldgametests.buildformegoesaroundcurvedpipes", CurveWorldGameTests::buildForMeGoesAroundCurvedPipes, "flowline:curve", 60);
        test("curveworldgametests.blocksarenotplacedintocurves", CurveWorldGameTests::blocksAreNotPlacedIntoCurves, "flowline:curve", 60);
        test("curveworldgametests.curvestakeuproom", CurveWorldGameTests::curvesTakeUpRoom, "flowline:curve", 60);
        test("curveworldgametests.sandlandingonacurvedropsasanitem", CurveWorldGameTests::sandLandingOnACurveDropsAsAnItem, "flowline:curve", 100);
        test("curveworldgametests.sneakingwalksalongacurve", CurveWorldGameTests::sneakingWalksAlongACurve, "flowline:curve", 60);
        // Dual upgrade cases use the empty structure with limits from 20 up to 300 ticks.
        test("dualupgradegametests.dualupgradegoesonlyonextractsidesoffilterablepipes", DualUpgradeGameTests::dualUpgradeGoesOnlyOnExtractSidesOfFilterablePipes, "flowline:empty", 20);
        test("dualupgradegametests.onlyonedualupgradeperside", DualUpgradeGameTests::onlyOneDualUpgradePerSide, "flowline:empty", 20);
        test("dualupgradegametests.shiftclickingdualupgradesinstallsonlyone", DualUpgradeGameTests::shiftClickingDualUpgradesInstallsOnlyOne, "flowline:empty", 20);
        test("dualupgradegametests.dualflagfollowstheupgradeslots", DualUpgradeGameTests::dualFlagFollowsTheUpgradeSlots, "flowline:empty", 20);
        test("dualupgradegametests.switchingdualsidetoinserthandstheupgradeback", DualUpgradeGameTests::switchingDualSideToInsertHandsTheUpgradeBack, "flowline:empty", 20);
        // 200 ticks, ten seconds, against the 20 of the four cases before it.
        test("dualupgradegametests.dualsidefeedsmachineandtakesitsoutput", DualUpgradeGameTests::dualSideFeedsMachineAndTakesItsOutput, "flowline:empty", 200);
        test("dualupgradegametests.dualsideonchestonlypullswhatitsfilterdoesnotallow", DualUpgradeGameTests::dualSideOnChestOnlyPullsWhatItsFilterDoesNotAllow, "flowline:empty", 200);
        test("dualupgradegametests.dualdenyrulesplitstheotherway", DualUpgradeGameTests::dualDenyRuleSplitsTheOtherWay, "flowline:empty", 200);
        test("dualupgradegametests.dualsidewithoutrulesonlyextracts", DualUpgradeGameTests::dualSideWithoutRulesOnlyExtracts, "flowline:empty", 200);
        // 250 ticks, twelve and a half seconds.
        test("dualupgradegametests.dualruleamountcapsinsertandsidelimitreservesextract", DualUpgradeGameTests::dualRuleAmountCapsInsertAndSideLimitReservesExtract, "flowline:empty", 250);
        // 300 ticks, the same limit as the next case.
        test("dualupgradegametests.twodualsidessettle", DualUpgradeGameTests::twoDualSidesSettle, "flowline:empty", 300);
        test("dualupgradegametests.removingdualupgradestopsreceiving", DualUpgradeGameTests::removingDualUpgradeStopsReceiving, "flowline:empty", 300);
        test("dualupgradegametests.staleoverflowdoesnotstarveadualside", DualUpgradeGameTests::staleOverflowDoesNotStarveADualSide, "flowline:empty", 200);
        test("dualupgradegametests.twodualsidesononesidedblockdonotloop", DualUpgradeGameTests::twoDualSidesOnOneSidedBlockDoNotLoop, "flowline:empty", 200);
        // The only dual upgrade case that loads the curve structure; it gets 300 ticks.
        test("dualupgradegametests.curveddualendfeedsmachineandtakesitsoutput", DualUpgradeGameTests::curvedDualEndFeedsMachineAndTakesItsOutput, "flowline:curve", 300);
        test("dualupgradegametests.dualsideontankfillsallowedfluidanddrainstherest", DualUpgradeGameTests::dualSideOnTankFillsAllowedFluidAndDrainsTheRest, "flowline:empty", 200);
        test("dualupgradegametests.universaldualsplitseachkindbyitsownrules", DualUpgradeGameTests::universalDualSplitsEachKindByItsOwnRules, "flowline:empty", 250);
        test("dualupgradegametests.universaldualneverreceivesenergy", DualUpgradeGameTests::universalDualNeverReceivesEnergy, "flowline:empty", 150);
        // All filter helper cases get 100 ticks in the empty structure.
        test("filterhelpergametests.suggestionsofanironpickaxe", FilterHelperGameTests::suggestionsOfAnIronPickaxe, "flowline:empty", 100);
        test("filterhelpergametests.suggestionsofafluidsampleonafluidpipe", FilterHelperGameTests::suggestionsOfAFluidSampleOnAFluidPipe, "flowline:empty", 100);
        test("filterhelpergametests.emptysamplehasnosuggestions", FilterHelperGameTests::emptySampleHasNoSuggestions, "flowline:empty", 100);
        test("filterhelpergametests.previewmarksonlymatchingstacks", FilterHelperGameTests::previewMarksOnlyMatchingStacks, "flowline:empty", 100);
        test("filterhelpergametests.previewignorestheinvertflag", FilterHelperGameTests::previewIgnoresTheInvertFlag, "flowline:empty", 100);
        test("filterhelpergametests.previewofathousandstacksisfast", FilterHelperGameTests::previewOfAThousandStacksIsFast, "flowline:empty", 100);
        test("filterhelpergametests.previewofadraftthatcompilestonothingmatchesnothing", FilterHelperGameTests::previewOfADraftThatCompilesToNothingMatchesNothing, "flowline:empty", 100);
        // Layout cases each get 40 ticks in the empty structure.
        test("pipelayoutgametests.everyslotfitsthewindowwithoutoverlap", PipeLayoutGameTests::everySlotFitsTheWindowWithoutOverlap, "flowline:empty", 40);
        test("pipelayoutgametests.upgradeslotssitinthebays", PipeLayoutGameTests::upgradeSlotsSitInTheBays, "flowline:empty", 40);
        test("pipelayoutgametests.faceatfindseverycell", PipeLayoutGameTests::faceAtFindsEveryCell, "flowline:empty", 40);
        // The last group runs in the empty structure with one second each. Its entry is the last
        // added to TESTS, so its test is registered last.
        test("oldworldgametests.oldupgradeslotsload", OldWorldGameTests::oldUpgradeSlotsLoad, "flowline:empty", 20);
        test("oldworldgametests.oldcurvedpipescarryover", OldWorldGameTests::oldCurvedPipesCarryOver, "flowline:empty", 20);
        test("oldworldgametests.olddatafoldersperdimension", OldWorldGameTests::oldDataFoldersPerDimension, "flowline:empty", 20);
    }

    /**
     * One queued test instance. The id is the flowline:name identifier shared with the queued
     * function. The structure is the structure id still as unparsed text. The timeout is the tick
     * limit handed to TestData.
     */
    private record Entry(Identifier id, String structure, int timeout) {}

    /**
     * Like Consumer but allowed to throw checked exceptions, so test methods that declare throws
     * Exception can be passed as method references. test adapts it to the Consumer that the
     * TEST_FUNCTION registry holds.
     */
    @FunctionalInterface
    private interface Body {
        void run(GameTestHelper helper) throws Exception;
    }

    /**
     * Called only from the static block, so every entry is queued before register hands FUNCTIONS
     * to the bus. The name becomes both the function path and the test path, so a repeated name
     * would give two entries the same id.
     */
    private static void test(String name, Body body, String structure, int timeout) {
        // Consumer.accept cannot throw checked exceptions, so this lambda catches them and
        // rethrows them unchecked.
        Consumer<GameTestHelper> run = helper -> {
            try {
                body.run(helper);
            } catch (RuntimeException e) {
                // Unchecked exceptions pass through unchanged, so whatever catches them sees the
                // original type and message. That includes a failed assertion if it is a runtime
                // exception.
                throw e;
            } catch (Exception e) {
                // A checked exception is wrapped with the original as its cause. For example, an
                // IOException thrown by a body still shows in the stack trace beneath the
                // IllegalStateException.
                throw new IllegalStateException(e);
            }
        };
        // the function and the test instance share the same id
        FUNCTIONS.register(name, () -> run);
        // Only the id, structure text and tick limit are kept. The function itself is reached
        // later through a registry key built from this same id.
        TESTS.add(new Entry(Identifier.fromNamespaceAndPath("flowline", name), structure, timeout));
    }

    /**
     * Takes the bus that fires registry and game test registration events, and should be called
     * once. Calling it first touches the class, so the static block has already filled FUNCTIONS
     * and TESTS by the time the body runs.
     */
    public static void register(IEventBus bus) {
        // Attaching the deferred register to the bus is what puts the queued functions into the
        // TEST_FUNCTION registry when that registry is built. Without it, every test instance
        // would name a function key that does not exist.
        FUNCTIONS.register(bus);
        // The listener runs later, when the game test event fires. It only reads TESTS, which is
        // already complete by then.
        bus.addListener(FlowlineTests::registerTests);
    }

    /**
     * Turns every recorded entry into a FunctionGameTestInstance, in the order the static block
     * listed them. Each time the event fires, this registers the environment and all the tests
     * again.
     */
    private static void registerTests(RegisterGameTestsEvent event) {
        // A single environment, flowline:default, is registered and shared by every test. The
        // returned holder is what each TestData stores.
        Holder<TestEnvironmentDefinition<?>> environment =
                event.registerEnvironment(Identifier.fromNamespaceAndPath("flowline", "default"));
        // If TESTS were empty, only the environment would be registered and no tests would run.
        for (Entry entry : TESTS) {
            // After the structure come the entry's tick limit, 0 setup ticks, and true for a
            // required test. For the dualsidefeedsmachineandtakesitsoutput entry, this yields
            // structure flowline:empty with 200 ticks.
            TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
                    environment, Identifier.parse(entry.structure()), entry.timeout(), 0, true);
            // The instance finds its body by a TEST_FUNCTION key built from the same id that test
            // used when queuing the function. If the two ids ever differed, the key would point at
            // no registered function.
            event.registerTest(entry.id(), new FunctionGameTestInstance(
                    ResourceKey.create(Registries.TEST_FUNCTION, entry.id()), data));
        }
    }
}
