/*
 * Steers a villager to a reserved shelter cell while ThreatService reports a threat, or to a
 * waiting spot on the route to a shelter's entrance when no cell is free. Starting the goal clears
 * the villager's prior activity and widens its follow range; the per-tick method revalidates the
 * seat every 20 ticks, walks toward it and replans through choose when nextPlan is due.
 * Reservations live in ThreatService and are made in assign and dropped in release. Path searches
 * are rationed through the shared pathBudget of the villager's village group.
 */
package ru.valtalor.shelter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class ShelterGoal extends Goal {
    /**
     * Fixed modifier id, so the follow-range bonus can be found and removed before it is re-added
     * and when the goal stops.
     */
    private static final UUID RANGE = UUID.fromString("4c8fdab0-4163-420a-b970-8622bba9b5f9");
    private final Villager villager;
    /**
     * Shelter id mapped to the time before which choose skips that shelter; filled when an inside
     * seat can't be reached or the villager stalls in it.
     */
    private final Map<UUID,Long> blockedUntil = new HashMap<>();
    /**
     * seat is non-null only between assign and release; inside tells a shelter cell from a waiting
     * spot, and lastPosition with lastMovement drive stall detection.
     */
    private BlockPos seat; private UUID shelterId,group; private Path path; private long nextPlan,nextValidation,lastMovement; private int attempt; private boolean inside; private Vec3 lastPosition;

    public ShelterGoal(Villager villager){this.villager=villager;m_7021_(EnumSet.of(Flag.MOVE,Flag.LOOK));}
    /**
     * Continuing uses the same test, so the goal ends as soon as the threat or any of these
     * villager checks fails.
     */
    public boolean m_8036_(){return villager.m_6084_()&&!villager.m_21525_()&&!villager.m_20159_()&&ThreatService.active(villager);}
    public boolean m_8045_(){return m_8036_();}
    public boolean m_183429_(){return true;}
    private ServerLevel level(){return (ServerLevel)villager.m_9236_();}
    private void status(String s){villager.getPersistentData().m_128359_("ValtalorShelterStatus", s);}

    public void m_8056_(){
        group=VillageBinding.get(villager);
        if(villager.m_7962_() instanceof ServerPlayer p)p.m_6915_();
        villager.m_7189_(null); if(villager.m_5803_())villager.m_5796_();
        villager.getPersistentData().m_128473_("ValtalorSheltered");
        AttributeInstance attribute=villager.m_21051_(Attributes.f_22277_);
        if(attribute!=null){
            // The old modifier is removed first, so the same UUID is never added twice.
            attribute.m_22120_(RANGE);
            // raise the follow range so paths can reach shelters across the whole search radius
            double needed=Math.max(0.0,ShelterConfig.SEARCH_RADIUS.get()-attribute.m_22135_());
            if(needed>0)attribute.m_22118_(new AttributeModifier(RANGE,"VALTALOR evacuation navigation",needed,AttributeModifier.Operation.ADDITION));
        }
        // The first plan is offset by the entity id mod 10, so villagers starting together don't
        // all search paths on the same tick.
        nextPlan=level().m_46467_()+Math.floorMod(villager.m_19879_(),10);
        lastMovement=level().m_46467_();
        lastPosition=villager.m_20182_();
    }

    public void m_8041_(){
        // Releasing first frees the seat reservation before the range bonus and status are
        // removed.
        release();
        AttributeInstance attribute=villager.m_21051_(Attributes.f_22277_);
        if(attribute!=null)attribute.m_22120_(RANGE);
        villager.getPersistentData().m_128473_("ValtalorShelterStatus");
        villager.m_6274_().m_21862_(level().m_46468_(),level().m_46467_());
        // ThreatService.stop runs only when the threat is no longer active, not when the goal
        // ended for another reason.
        if(!ThreatService.active(villager))ThreatService.stop(villager);
    }

    private void release(){
        // Undoes everything assign and follow set up, so a later assign starts from a clean state.
        ThreatService.release(level(),villager.m_20148_());
        villager.m_21573_().m_26573_();
        villager.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        villager.m_6274_().m_21936_(MemoryModuleType.f_26377_);
        villager.getPersistentData().m_128473_("ValtalorSheltered");
        seat=null; shelterId=null; path=null; inside=false;
    }

    /**
     * Aims at the block centre, at the floor height ShelterSafety computes for that cell.
     */
    private Vec3 destination(BlockPos p){return new Vec3(p.m_123341_()+0.5,ShelterSafety.floorY(level(),p),p.m_123343_()+0.5);}
    private boolean budget(){return ThreatService.pathBudget(level(),group);}

    private boolean usable(Path p,BlockPos target){
        if(p==null||p.m_77398_()==0)return false;
        // A path flagged by m_77403_ is accepted as is.
        if(p.m_77403_())return true;
        // a partial path counts only if it ends noticeably closer to the target
        return p.m_77398_()>1&&p.m_77395_()!=null&&
            p.m_77395_().m_77288_().m_123331_(target)+4.0<villager.m_20183_().m_123331_(target);
    }

    private void follow(){
        villager.m_6274_().m_21879_(MemoryModuleType.f_26377_,path);
        // When navigation is still running the same Path object, only the speed is set, so the
        // path isn't restarted every tick.
        if(!villager.m_21573_().m_26571_()&&villager.m_21573_().m_26570_()==path)
            villager.m_21573_().m_26517_(ShelterConfig.RUN_SPEED.get());
        else
            villager.m_21573_().m_26536_(path,ShelterConfig.RUN_SPEED.get());
    }

    public void m_8037_(){
        ServerLevel level=level(); long now=level.m_46467_();
        villager.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        if(villager.m_5803_())villager.m_5796_();
        if(now>=nextValidation){
            nextValidation=now+20;
            UUID current=VillageBinding.get(villager);
            // A changed village binding invalidates the seat, because seats belong to shelters of
            // the old group.
            if(!Objects.equals(group,current)){
                release(); group=current; nextPlan=now;
            }
            if(seat!=null){
                ShelterData.Shelter shelter=ShelterData.get(level).byId(shelterId);
                // The seat is dropped if its shelter vanished or changed village, its entrance is
                // unsafe, another villager holds it, or the cell itself fails the check for its
                // kind.
                if(shelter==null||!shelter.village().equals(group)||!ShelterSafety.safe(level,shelter.pos())||
                    !ThreatService.seatFree(level,seat,villager.m_20148_())||
                    (inside?!ShelterSafety.safe(level,seat):!ShelterSafety.walkable(level,seat))){
                    release(); nextPlan=now;
                }
            }
        }
        if(seat!=null){
            // Reservations are refreshed once per 40 ticks on a slot chosen by entity id; id 85
            // refreshes when now mod 40 is 5.
            if(now%40==Math.floorMod(villager.m_19879_(),40))ThreatService.refreshSeat(level,seat,villager.m_20148_());
            Vec3 target=destination(seat);
            double distance=villager.m_20182_().m_82557_(target);
            // The standing cell is read half a block up, so feet on a bottom slab count in the cell
            // above it, as floorY does.
            if(distance<=0.36&&(!inside||ShelterSafety.safe(level,BlockPos.m_274446_(villager.m_20182_().m_82549_(new Vec3(0,0.5,0)))))){
                lastMovement=now; lastPosition=villager.m_20182_(); villager.m_21573_().m_26573_();
                villager.m_6274_().m_21936_(MemoryModuleType.f_26377_);
                villager.getPersistentData().m_128379_("ValtalorSheltered", inside);
                status(inside?"В убежище":"Ожидает свободное место");
                // A villager at a waiting spot falls through to replanning when nextPlan is due,
                // so it keeps trying for a cell inside.
                if(inside||now<nextPlan)return;
            } else {
                villager.getPersistentData().m_128473_("ValtalorSheltered");
                // Movement under the 0.09 threshold doesn't reset the stall timer.
                if(lastPosition==null||villager.m_20182_().m_82557_(lastPosition)>0.09){
                    lastPosition=villager.m_20182_(); lastMovement=now;
                }
                // stuck for too long: give up this seat and replan
                if(now-lastMovement>100){
                    // A stall on an inside seat also bars that shelter for 100 ticks, so the next
                    // choice tries another one.
                    if(inside&&shelterId!=null)blockedUntil.put(shelterId,now+100);
                    release(); nextPlan=now+5;
                } else {
                    // Close to the end of a complete path with navigation finished, the move
                    // control is driven straight at the block centre for the last step.
                    if(path!=null&&path.m_77403_()&&distance<=2.25&&Math.abs(villager.m_20186_()-target.f_82480_)<0.75&&villager.m_21573_().m_26571_()){
                        villager.m_21566_().m_6849_(target.f_82479_,target.f_82480_,target.f_82481_,ShelterConfig.RUN_SPEED.get());
                        status(inside?"Заходит в убежище":"Подходит к месту ожидания");
                        return;
                    }
                    if(path!=null&&!path.m_77392_()){
                        status(inside?"Идёт в убежище":"Идёт ко входу");
                        follow(); if(now<nextPlan)return;
                    }
                }
            }
        }
        if(now<nextPlan)return;
        // Without budget the retry is 2 to 10 ticks later, staggered by entity id: id 23 gives 23
        // mod 9 = 5, so now+7.
        if(!budget()){nextPlan=now+2+Math.floorMod(villager.m_19879_(),9);return;}
        if(seat!=null&&inside){
            // An inside seat is re-pathed in place; if that fails the shelter is barred for 80
            // ticks and a new seat is chosen.
            Path p=villager.m_21573_().m_7864_(seat,0);
            if(usable(p,seat)){path=p;follow();nextPlan=now+60;return;}
            blockedUntil.put(shelterId,now+80); release();
        }
        choose(now);
    }

    private void assign(BlockPos target,ShelterData.Shelter shelter,Path found,boolean insideCell,long now){
        // release runs first so any previous reservation is freed before the new seat is reserved.
        release(); seat=target.m_7949_(); shelterId=shelter.id(); path=found; inside=insideCell;
        ThreatService.reserve(level(),seat,villager.m_20148_());
        lastPosition=villager.m_20182_(); lastMovement=now;
        nextPlan=now+(inside?60:40); nextValidation=now+20;
        follow();
    }

    private void choose(long now){
        ShelterData data=ShelterData.get(level());
        // Up to 16 shelters of the villager's village whose horizontal distance is within the
        // squared search radius; none at all when the villager has no group.
        List<ShelterData.Shelter> candidates=group==null?List.of():
            data.inVillage(group,villager.m_20183_()).stream()
                .filter(c->ShelterData.horizontal(c.pos(),villager.m_20183_())<=ShelterConfig.SEARCH_RADIUS.get()*ShelterConfig.SEARCH_RADIUS.get())
                .limit(16).toList();
        // attempt rotates the starting shelter and cell offset on each call, so repeated failures
        // don't retry the same cells first.
        int checks=0;int startIndex=attempt++;
        for(int i=0;i<candidates.size();i++){
            ShelterData.Shelter shelter=candidates.get(Math.floorMod(i+startIndex,candidates.size()));
            if(blockedUntil.getOrDefault(shelter.id(),0L)>now)continue;
            List<BlockPos> cells=ShelterArea.cells(level(),shelter);
            if(cells.isEmpty())continue;
            int offset=Math.floorMod(villager.m_20148_().hashCode()+startIndex*17,cells.size());
            for(int j=0;j<cells.size();j++){
                BlockPos cell=cells.get((offset+j)%cells.size());
                if(!ThreatService.seatFree(level(),cell,villager.m_20148_()))continue;
                // At most four path searches per call; a fifth free cell postpones the rest by 10
                // ticks.
                if(checks++>=4){nextPlan=now+10;return;}
                // The first search relies on the budget check made before choose; later ones each
                // need budget.
                if(checks>1&&!budget()){nextPlan=now+5;return;}
                Path route=villager.m_21573_().m_7864_(cell,0);
                if(usable(route,cell)){assign(cell,shelter,route,true,now);return;}
            }
        }
        // A villager already holding a waiting spot keeps it rather than picking another.
        if(seat!=null&&!inside){nextPlan=now+40;return;}
        // no free cell inside: wait on the path just before the shelter entrance
        for(ShelterData.Shelter shelter:candidates){
            if(!ShelterSafety.safe(level(),shelter.pos()))continue;
            if(checks++>0&&!budget()){nextPlan=now+10;return;}
            Path route=villager.m_21573_().m_7864_(shelter.pos(),0);
            if(route==null||route.m_77398_()<2)continue;
            // The spot is searched backwards from four nodes before the entrance; with 10 nodes
            // indices 6 down to 1 are tried, and a route of four nodes or fewer yields none.
            int back=Math.max(0,route.m_77398_()-4);
            for(int i=back;i>0;i--){
                BlockPos pos=route.m_77396_(i);
                if(!ShelterSafety.walkable(level(),pos)||!ThreatService.seatFree(level(),pos,villager.m_20148_()))continue;
                if(ShelterArea.cells(level(),shelter).contains(pos))continue;
                ArrayList<Node> nodes=new ArrayList<>();
                // The route is cut at the chosen node, so the villager stops there instead of
                // entering the shelter.
                for(int j=0;j<=i;j++)nodes.add(route.m_77375_(j));
                assign(pos,shelter,new Path(nodes,pos,true),false,now);
                status("Мест пока нет — идёт ко входу");
                return;
            }
        }
        status(candidates.isEmpty()?"Для деревни не отмечено доступное убежище":"Проверь проход и вместимость убежища");
        nextPlan=now+40+Math.floorMod(villager.m_19879_(),20);
        // Only villagers with no group and no candidates get a fallback move, to a random position
        // computed from the threat origin.
        if(candidates.isEmpty()&&group==null){
            Vec3 tactical=DefaultRandomPos.m_148407_(villager,10,3,ThreatService.origin(villager));
            if(tactical!=null){Path route=villager.m_21573_().m_7864_(BlockPos.m_274446_(tactical),0);
                if(route!=null)villager.m_21573_().m_26536_(route,ShelterConfig.RUN_SPEED.get());}
        }
    }
}
