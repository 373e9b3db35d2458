-- Folder 0, level 7: 1 electron(s), target zone bottom.
level{ground = "L_Ground2.png", scale = 1.6, target = {2, 400, 58}, score = {2, 14, 28, 56, 5, 5}, clouds = 3,
	{3, 3.58, 3.42, -0.76, 0.36}}
