-- Screens: title, the load list, menus, help, about, shop and the end picture.

-- Menu images in U_Menu.xani (action numbers).
UM = {PLAY = 0, MORE = 1, SOUND_ON = 2, SOUND_OFF = 3, HELP = 4, ABOUT = 5, EXIT = 6, OPTIONS = 7,
	RESUME = 8, MAP = 9, MENU = 10, WAIT = 11, BACK = 12, PAUSED = 13, SHOP = 14}

-- Screen size from the engine; 800x480 when it gives no numbers.
local function screen()
	local ok, w, h = pcall(game.getScreenInfo)
	if ok and type(w) == "number" and type(h) == "number" then return w, h end
	return 800, 480
end

-- A menu item at (x, y) from the top left; off is the image shown while sound is off.
local function item(name, action, x, y, off)
	return {id = UM[name], chosed = UM[off or name], action = action, x = x, y = y, item = ""}
end

-- Backdrop and the BACK picture over the fixed back button (105 x 105 at the bottom right).
local function page(view, color)
	local w, h = screen()
	game.addComponent(view, {color = color, x = 0, y = 0})
	game.addComponent(view, {file = "U_Menu.xani", id = UM.BACK, x = w - 53, y = h - 57})
end

function gameTitle(view)
	game.addComponent(view, {file = "U_Back.png", x = 0, y = 0})
	return {Logos = {"U_Logo.png"}, Title = {{"U_Title.xani", 0}}}
end

function gameLoad(view)
	return {"U_Back.png", "U_Title.xani", "U_Menu.xani", "U_Help.xani", "L_Map.xmap", "L_Sky.png",
		"L_Target.xani", "L_Electron.xani", "L_Cloud.xani",
		"L_Ground0.png", "L_Ground1.png", "L_Ground2.png", "L_Ground3.png"}
end

-- type 0 main menu, 1 pause, 10 billing wait.
function gameMenu(view, kind)
	local w, h = screen()
	local x, y = w / 800, h / 480
	if kind == 0 then
		game.addComponent(view, {file = "U_Back.png", x = 0, y = 0})
		game.addComponent(view, {file = "U_Title.xani", id = 1, x = w / 2, y = 100 * y})
		return {file = "U_Menu.xani",
			item("PLAY", 0, w / 2, 225 * y),
			item("HELP", 4, w / 2 - 180 * x, 310 * y), item("ABOUT", 5, w / 2, 310 * y), item("OPTIONS", 11, w / 2 + 180 * x, 310 * y),
			item("MORE", 2, w / 2 - 180 * x, 385 * y), item("SOUND_ON", 3, w / 2, 385 * y, "SOUND_OFF"), item("EXIT", 10, w / 2 + 180 * x, 385 * y)}
	end
	game.addComponent(view, {color = {0, 0, 0, 0.6}, x = 0, y = 0})
	if kind == 1 then
		game.addComponent(view, {file = "U_Menu.xani", id = UM.PAUSED, x = w / 2, y = 90 * y})
		return {file = "U_Menu.xani",
			item("RESUME", 6, w / 2, 180 * y), item("MAP", 8, w / 2, 250 * y),
			item("MENU", 7, w / 2, 320 * y), item("SOUND_ON", 3, w / 2, 390 * y, "SOUND_OFF")}
	end
	return {file = "U_Menu.xani", item("WAIT", 99, w / 2, h / 2)}
end

function gameHelp(view)
	page(view, {0.36, 0.63, 0.86, 1})
	return {type = 2, animation = "U_Help.xani", actions = {0, 1, 2, 3}}
end

function gameAbout(view)
	page(view, {0.1, 0.15, 0.3, 1})
	return {type = 0, font = "F_Font.fnt", text = "CLOUD GAME\n\n" ..
		"Drag across the cloud to cut it. Cut pieces fall away.\n" ..
		"Win by cutting the cloud down to size, or by clearing it out of the green zone.\n" ..
		"Do not cut through the electrons: each hit costs one of your cuts.\n\n" ..
		"Placeholder art and sounds. Tap for the next page."}
end

function gameShop(view)
	local w, h = screen()
	page(view, {0, 0, 0, 0.7})
	game.addComponent(view, {file = "U_Menu.xani", id = UM.SHOP, x = w / 2, y = 60 * h / 480})
	return {type = 2, actions = {0}}
end

function gameEnd(view)
	local w, h = screen()
	game.addComponent(view, {color = {0.3, 0.15, 0.4, 0.6}, x = 0, y = 0})
	game.addComponent(view, {file = "U_Title.xani", id = 2, x = w / 2, y = h / 2})
end
