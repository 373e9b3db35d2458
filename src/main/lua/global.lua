-- Globals shared by every script: sounds, property tables, the level builder and the channels.

-- Music slots: 0 title, 1 menus, 2 level, 3 while cutting; then the effect sounds.
game.loadSound(0, "M_Title.ogg")
game.loadSound(1, "M_Menu.ogg")
game.loadSound(2, "M_Game.ogg")
game.loadSound(3, "M_Cut.ogg")
game.loadSound({"click.ogg", "success.ogg", "failure.ogg", "cutfail.ogg"})

-- Names the level editor writes into out.lua.
BOX, TRIANGLE, CIRCLE, BODY, CHAIN = 0, 1, 2, 3, 4
STATIC, KINEMATIC, DYNAMIC = 0, 1, 2

-- Property tables. Electrons share group -1, so they never collide with each other.
GROUND = {shape = CHAIN, actor = 0, type = STATIC}
ELECTRON = {shape = CIRCLE, type = DYNAMIC, source = "L_Electron.xani", density = 1, restitution = 1,
	hurtRadius = 0.25, hurtTime = 1, filter = {-1, 1, -1}, bullet = true}

-- Bodies a splitting electron (actor 4) spawns: SPLIT_ELECTRON1 first, then SPLIT_ELECTRON2.
local function split(actor, act, vx, vy)
	return {shape = CIRCLE, actor = actor, act = act, type = DYNAMIC, source = "L_Electron.xani", radius = 0.15,
		hurtRadius = 0.25, hurtTime = 1, density = 1, restitution = 1, filter = {-1, 1, -1}, bullet = true,
		velocity = {vx, vy}}
end
SPLIT_ELECTRON1 = split(5, 10, 1.6, 1.2)
SPLIT_ELECTRON2 = split(6, 11, -1.2, 1.6)

-- Little clouds drifting in from the left.
CLOUDS = {animation = "L_Cloud.xani", action = {0, 1, 2}, sway = true, vx = {0.3, 1}, vy = {0, 0.3}, from = 4}

-- Defines init() for a level script. spec: ground (png) and scale, target = {L_Target action, x, y}
-- in pixels, score = the levelScore list, clouds = little cloud count, revive = electrons respawn,
-- then the electrons as {actor, x, y, vx, vy} in world units (a still electron needs no speed).
function level(s)
	function init()
		game.map("L_Map.xmap", false, {1})
		game.background("L_Sky.png")
		game.backgroundAni({"L_Target.xani", s.target[1], s.target[2], s.target[3]})
		game.levelScore(s.score)
		game.createBody({x = 4, y = 2.4, scale = s.scale, source = s.ground, prop = GROUND})
		for _, e in ipairs(s) do
			game.createBody({actor = e[1], act = e[1] + 5, x = e[2], y = e[3], radius = 0.15,
				velocity = {e[4] or 0, e[5] or 0}, bearCount = e[1] == 4 and 2 or nil, attackFreq = 240,
				revive = s.revive, reviveTime = 3, prop = ELECTRON})
		end
		game.addLittleAnimations(CLOUDS, s.clouds)
	end
end

-- Pay entries for the CT channel: pay 0 gates folder 1, 1 unlocks it, 2..11 sell 12 - pay cuts.
local CT = {{pay = 0, level = {1, 0}, phone = "10000", sms = "PAY0", text = "Unlock all levels"}}
for i = 1, 11 do
	CT[i + 1] = {pay = i, level = {1, 0}, phone = "10000", sms = "PAY" .. i,
		text = i == 1 and "Unlock all levels" or "Buy " .. (12 - i) .. " cuts"}
end

-- Channel data: the pay list, or with index 1 the level a purchase opens (CM gates folder 0 level 2).
function gameChannel(channel, index)
	if index == 1 then
		return {level = channel == "CM" and {0, 2} or {1, 0}}
	end
	if channel == "CT" then return CT end
end

-- Resumes a coroutine that waits on game.wait.
function resume(co, p)
	coroutine.resume(co, p)
end
